/*
 * Turns the keyboard's Done action in the voucher field into a click on the fragment's proceed
 * button, so both start the same pricing path.
 */
package de.rendavia.mticket.buyticket.productvoucher;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class VoucherEditorActionListener implements TextView.OnEditorActionListener {

    final ProductVoucherFragment voucherFragment;

    VoucherEditorActionListener(ProductVoucherFragment voucherFragment) {
        this.voucherFragment = voucherFragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (voucherFragment.proceedButton != null) {
                voucherFragment.proceedButton.performClick();
            }
          // Done is consumed even when there is no button, and other actions fall through.
          return true;
        }
        return false;
    }
}
