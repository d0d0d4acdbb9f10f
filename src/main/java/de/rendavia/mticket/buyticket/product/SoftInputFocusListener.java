/*
 * Focus listener that sets the bound dialog's window to always show the soft keyboard once the
 * field gains focus. Losing focus changes nothing.
 */
package de.rendavia.mticket.buyticket.product;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

class SoftInputFocusListener implements View.OnFocusChangeListener {
    final Dialog dialog;

    SoftInputFocusListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            //allows keyboard interaction
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
