/*
 * Leaves the password screen when the success dialog is dismissed by popping the back stack; this
 * is skipped when getFragmentManager returns null.
 */
package de.rendavia.mticket.fragment.password;

import android.content.DialogInterface;

class SaveDismissListener implements DialogInterface.OnDismissListener {
    final PasswordSaveCallback owner;

    SaveDismissListener(PasswordSaveCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // leave the fragment after the dialog was shown
        if (owner.fragment.getFragmentManager() != null) {
            owner.fragment.getFragmentManager().popBackStack();
        }
    }

}
