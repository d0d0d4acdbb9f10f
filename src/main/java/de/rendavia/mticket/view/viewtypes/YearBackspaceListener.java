/*
 * When backspace is pressed in an empty year field, focus moves to the nearest view on the left.
 * The method always returns false, so the key still reaches the field's own handling.
 */
package de.rendavia.mticket.view.viewtypes;

import android.view.KeyEvent;
import android.view.View;

class YearBackspaceListener implements View.OnKeyListener {

    final DateNumberFieldViewType dialog;

    YearBackspaceListener(DateNumberFieldViewType dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // added to shift focus on backspace with empty field
        if (keyCode == KeyEvent.KEYCODE_DEL && dialog.yearField.getText().length() == 0) {
            // Only a focused view searches for a neighbour, so an unfocused field does not move
            // focus.
            if (v.isFocused()) {
                View focused = v.focusSearch(View.FOCUS_LEFT);
                if (focused != null) {
                    focused.requestFocus();
                }
            }
        }

        return false;
    }
}
