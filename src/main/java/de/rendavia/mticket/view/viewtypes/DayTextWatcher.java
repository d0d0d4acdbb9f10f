/*
 * Reacts to each edit of the day field of a DateNumberFieldViewType. It pads, clears or trims the
 * text to keep a valid two-digit day, and hands focus on through DateNumberFieldViewType.focusNext
 * once the day is complete.
 */
package de.rendavia.mticket.view.viewtypes;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class DayTextWatcher implements TextWatcher {

    final DateNumberFieldViewType dialog;

    DayTextWatcher(DateNumberFieldViewType dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // If the text has any non-digit, none of the rules below apply.
        if (!TextUtils.isDigitsOnly(s.toString())) {
            return;
        }

        // A lone digit of 4 or more can't start a valid two-digit day, so "5" becomes "05" and
        // focus moves on; 0 to 3 wait for a second digit.
        if (s.length() == 1 && dialog.parseInt(s, 0) >= 4) {
            s.insert(0, "0");
            DateNumberFieldViewType.focusNext(dialog, dialog.dayField);
        } else if (s.length() == 2) {
            int entered = dialog.parseInt(s, 0);
            // A two-character entry whose number is 0 or above 31 clears the field.
            if (entered == 0 || entered > 31) {
                s.delete(0, s.length());
                dialog.dayField.setText("");
            } else {
                DateNumberFieldViewType.focusNext(dialog, dialog.dayField);
            }
        } else if (s.length() > 2) {
            // A third character is cut off, which keeps the day at two digits, and focus moves on.
            s.delete(s.length() - 1, s.length());

            DateNumberFieldViewType.focusNext(dialog, dialog.dayField);
        }
    }
}
