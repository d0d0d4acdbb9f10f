/*
 * Maps the keyboard's done action onto the dialog's positive button, so finishing entry confirms
 * it.
 */
package de.rendavia.mticket.view.viewtypes;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import de.rendavia.mticket.helper.UiHelper;

/**
 * This Listener 'intercepts' the Editor KeyAction 'done' and triggers the 'ok' button click
 */
class DoneActionListener implements TextView.OnEditorActionListener {

    final DateNumberFieldViewType dialog;

    DoneActionListener(DateNumberFieldViewType dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {

            // android.R.id.button1 is the id the platform gives the positive button of an
            // AlertDialog.
            Button btnYes = dialog.getDialog().findViewById(android.R.id.button1);
            btnYes.performClick();

            UiHelper.hideKeyboard(v);

            // Returning true consumes the done action after the click and keyboard hide; any other
            // action returns false and gets the editor's default handling.
            return true;
        }

        return false;
    }
}
