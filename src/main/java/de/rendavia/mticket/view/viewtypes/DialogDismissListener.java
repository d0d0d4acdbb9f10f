/*
 * Button listener for the invalid-date alert that only closes the dialog whose button was pressed.
 */
package de.rendavia.mticket.view.viewtypes;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    DialogDismissListener(DateNumberFieldViewType owner) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
