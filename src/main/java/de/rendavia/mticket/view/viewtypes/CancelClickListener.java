/*
 * Dismisses the text input dialog when its negative button is pressed, leaving the field's current
 * choice untouched.
 */
package de.rendavia.mticket.view.viewtypes;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {


    CancelClickListener(SingleChoiceViewType owner) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
