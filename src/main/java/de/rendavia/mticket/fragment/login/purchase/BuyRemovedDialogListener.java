/*
 * Button handler for the removed-products dialog: it closes the dialog and pops the back stack of
 * the fragment's manager, going back one step from the confirmation login.
 */
package de.rendavia.mticket.fragment.login.purchase;

import android.content.DialogInterface;

class BuyRemovedDialogListener implements DialogInterface.OnClickListener {

    final BuyConfirmLoginFragment fragment;

    BuyRemovedDialogListener(BuyConfirmLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.getEosFragmentManager().popBackStack();
    }
}
