/*
 * Runs when the date dialog appears: empties the three inputs, puts focus on the day field and, 50
 * ms later, asks for the soft keyboard through ShowKeyboardTask.
 */
package de.rendavia.mticket.view.viewtypes;

import android.content.DialogInterface;

class DialogShowListener implements DialogInterface.OnShowListener {
    /**
     * Read by ShowKeyboardTask to reach the context and the day field.
     */
    final DateNumberFieldViewType owner;

    DialogShowListener(DateNumberFieldViewType owner) {
        this.owner = owner;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        DateNumberFieldViewType.clearFields(owner);
        owner.dayField.requestFocus();
        owner.dayField.postDelayed(new ShowKeyboardTask(this), 50);
    }
}
