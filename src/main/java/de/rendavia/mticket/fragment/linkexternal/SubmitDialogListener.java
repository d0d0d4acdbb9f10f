/*
 * After a successful submit, confirming the success dialog returns to the root of the app's
 * fragment stack. The activity is reached through the callback's owning fragment.
 */
package de.rendavia.mticket.fragment.linkexternal;

import android.content.DialogInterface;

class SubmitDialogListener implements DialogInterface.OnClickListener {

    final SubmitCallback owner;

    SubmitDialogListener(SubmitCallback owner) {
        this.owner = owner;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.mActivity.getEosFragmentManager().popToRoot();
    }
}
