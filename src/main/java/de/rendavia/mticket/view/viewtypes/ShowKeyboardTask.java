/*
 * Posted from DialogShowListener to ask the input method manager to show the soft keyboard for the
 * date dialog's day field, as an implicit request rather than a forced one.
 */
package de.rendavia.mticket.view.viewtypes;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardTask implements Runnable {
    final DialogShowListener listener;

    ShowKeyboardTask(DialogShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) listener.owner.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(listener.owner.dayField, InputMethodManager.SHOW_IMPLICIT);
    }
}
