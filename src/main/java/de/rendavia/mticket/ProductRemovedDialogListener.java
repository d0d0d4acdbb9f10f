/*
 * Dismisses the product-removed dialog from executeBuyRequest and pops one back-stack entry; the
 * buy request is not sent.
 */
package de.rendavia.mticket;

import android.content.DialogInterface;

class ProductRemovedDialogListener implements DialogInterface.OnClickListener {
    final BaseCartFragment cartFragment;

    ProductRemovedDialogListener(BaseCartFragment cartFragment) {
        this.cartFragment = cartFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        cartFragment.getEosFragmentManager().popBackStack();
    }
}
