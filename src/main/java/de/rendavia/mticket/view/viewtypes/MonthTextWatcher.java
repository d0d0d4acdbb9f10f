/*
 * Reacts to each edit of the month field of a DateNumberFieldViewType. It pads, clears or trims
 * the text to keep a month from 01 to 12, and moves focus on through
 * DateNumberFieldViewType.focusNext once the month is complete.
 */
package de.rendavia.mticket.view.viewtypes;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class MonthTextWatcher implements TextWatcher {

    final DateNumberFieldViewType dialog;

    MonthTextWatcher(DateNumberFieldViewType dialog) {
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
        if (!TextUtils.isDigitsOnly(s.toString())) {
            return;
        }

        // Digits 2 to 9 can only be single-digit months, so "2" becomes "02" and focus moves on; a
        // lone 0 or 1 waits for a second digit.
        if (s.length() == 1 && dialog.parseInt(s, 0) >= 2) {
            s.insert(0, "0");
            DateNumberFieldViewType.focusNext(dialog, dialog.monthField);
        } else if (s.length() == 2) {
            int entered = dialog.parseInt(s, 0);
            // A two-character entry whose number is 0 or above 12 clears the field.
            if (entered == 0 || entered > 12) {
                s.delete(0, s.length());
                dialog.monthField.setText("");
            } else {
                DateNumberFieldViewType.focusNext(dialog, dialog.monthField);
            }
        } else if (s.length() > 2) {
            // A third character is cut off so the month stays at two digits, and focus moves on.
            s.delete(s.length() - 1, s.length());

            DateNumberFieldViewType.focusNext(dialog, dialog.monthField);
        }

        // value greater than 12?
        if (dialog.parseInt(s, 0) > 12) {
            // Any text still holding a number above 12 is emptied, for example "13" left after
            // trimming "134".
            s.delete(0, s.length());
        }
    }
}
