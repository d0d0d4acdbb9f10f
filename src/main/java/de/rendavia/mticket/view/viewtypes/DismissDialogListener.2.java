package de.rendavia.mticket.view.viewtypes;

import android.content.DialogInterface;

/**
 * Click listener that just dismisses the dialog.
 */
class DismissDialogListener implements DialogInterface.OnClickListener
{
    DismissDialogListener(DateNumberFieldViewType owner)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The which value is ignored, so every button behaves the same.
        dialog.dismiss();
    }

}
