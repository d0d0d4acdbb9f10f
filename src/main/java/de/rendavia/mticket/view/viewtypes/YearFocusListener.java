/*
 * Clears the owner's year input each time it gains focus, so typing starts from empty; losing
 * focus leaves the text as it is.
 */
package de.rendavia.mticket.view.viewtypes;

import android.view.View;

/**
 * Focusing the year input clears it, like the day and month inputs.
 */
class YearFocusListener implements View.OnFocusChangeListener {

    private final DateNumberFieldViewType owner;

    YearFocusListener(DateNumberFieldViewType owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            owner.yearField.getEditableText().clear();
        }
    }
}
