/*
 * Click listener for the no-product voucher dialog: it dismisses the dialog, then focuses the
 * fragment's voucher input.
 */
package de.rendavia.mticket.buyticket.productvoucher;

import android.content.DialogInterface;

/**
 * Button of the dialog telling that the entered voucher offers no product: closes the dialog and
 * puts the focus back on the voucher input, so another code can be entered.
 */
class NoProductVoucherDialogListener implements DialogInterface.OnClickListener {
    final ProductVoucherFragment fragment;

    NoProductVoucherDialogListener(ProductVoucherFragment productVoucherFragment) {
        this.fragment = productVoucherFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // voucherEditText is read from the fragment at click time, so it must be set by then.
        this.fragment.voucherEditText.requestFocus();
    }
}
