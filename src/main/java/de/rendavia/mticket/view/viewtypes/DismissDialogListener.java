/*
 * Dialog button listener that only dismisses the dialog; neither constructor keeps its owner
 * argument.
 */
package de.rendavia.mticket.view.viewtypes;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener(final AdditionalInfoClickListener my) {
    }

    DismissDialogListener(DateNumberFieldViewType owner)
    {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
