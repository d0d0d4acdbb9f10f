/*
 * Dialog button handler that restarts a purchase after an unauthorized answer, opening login
 * confirmation with the cart context and buy body held by the AuthErrorCallback that created it.
 */
package de.rendavia.mticket;

import android.content.DialogInterface;

import de.rendavia.mticket.fragment.login.purchase.BuyConfirmLoginFragment;

class LoginRetryDialogListener implements DialogInterface.OnClickListener {
    final AuthErrorCallback parentCallback;

    LoginRetryDialogListener(AuthErrorCallback parentCallback) {
        this.parentCallback = parentCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final BuyConfirmLoginFragment fragment = new BuyConfirmLoginFragment(parentCallback.cartContext, parentCallback.buyRequestBody);
        parentCallback.cartFragment.startFragment(fragment, null);
    }
}
