/*
 * Focus listener for the rename field: once the field gains focus, it sets the dialog window's
 * soft input mode so the keyboard stays visible; losing focus changes nothing.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

class SoftInputFocusListener implements View.OnFocusChangeListener {
    final Dialog dialog;

    SoftInputFocusListener(FavoriteListFragment fragment, Dialog dialog) {
        this.dialog = dialog;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
