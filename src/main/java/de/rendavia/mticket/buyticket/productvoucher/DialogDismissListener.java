/*
 * Handles a click on a voucher dialog button. It closes the dialog, gives focus back to the
 * voucher field, and then pops the top entry off the activity's fragment back stack.
 */
package de.rendavia.mticket.buyticket.productvoucher;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final ProductVoucherFragment fragment;

    DialogDismissListener(ProductVoucherFragment productVoucherFragment) {
        this.fragment = productVoucherFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.fragment.voucherEditText.requestFocus();
        this.fragment.mActivity.getEosFragmentManager().popBackStack();
    }
}
