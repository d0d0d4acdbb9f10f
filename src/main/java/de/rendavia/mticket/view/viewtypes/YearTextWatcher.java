/*
 * Completes and checks the year field of a DateNumberFieldViewType as digits are typed. Two digits
 * are expanded to a four-digit year relative to the current calendar year. Focus moves on through
 * DateNumberFieldViewType.focusNext once a plausible year is there.
 */
package de.rendavia.mticket.view.viewtypes;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import java.util.Calendar;
import java.util.GregorianCalendar;

class YearTextWatcher implements TextWatcher {

    final DateNumberFieldViewType dialog;

    YearTextWatcher(DateNumberFieldViewType dateNumberFieldViewType) {
        dialog = dateNumberFieldViewType;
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
        final int entered = dialog.parseInt(s, 0);

        // determine current year
        final GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());

        final int currentYear = calendar.get(Calendar.YEAR);

        if (s.length() == 2) {
            // "19" and "20" are kept as the start of a four-digit year. Other pairs get a century:
            // "45" becomes "1945" while the current year is before 2045, and "05" becomes "2005"
            // once it is 2005 or later.
            if (entered != 19 && entered != 20) {

                // expand a two-digit year to four digits
                int year = 2000 + entered;
                if (year > currentYear) {
                    s.insert(0, "19");
                } else {
                    s.insert(0, "20");
                }

                DateNumberFieldViewType.focusNext(dialog, dialog.yearField);
            }

        } else if (s.length() == 4) {
            // Focus moves on only for a year strictly between currentYear - 100 and currentYear,
            // so the current year, future years and older years keep focus.
            if (entered < currentYear && entered > currentYear - 100) {
                DateNumberFieldViewType.focusNext(dialog, dialog.yearField);
            }
        } else if (s.length() > 4) {
            // A fifth character is cut off so the year stays at four digits, and focus moves on.
            s.delete(s.length() - 1, s.length());

            DateNumberFieldViewType.focusNext(dialog, dialog.yearField);
        }
    }
}
