/*
 * Focus listener for the owner's month field: gaining focus empties it, and losing focus with one
 * digit from 1 to 9 pads it, so "3" becomes "03".
 */
package de.rendavia.mticket.view.viewtypes;

import android.text.Editable;
import android.view.View;

class DigitPadSecondFocusListener implements View.OnFocusChangeListener {

    private final DateNumberFieldViewType owner;

    DigitPadSecondFocusListener(DateNumberFieldViewType owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Editable str = owner.monthField.getEditableText();
        if (hasFocus) {
            str.clear();
        } else if (str.length() == 1) {
            int val = owner.parseInt(str, -1);
            if (val > 0 && val <= 9) {
                str.insert(0, "0");
            }
        }
    }
}
