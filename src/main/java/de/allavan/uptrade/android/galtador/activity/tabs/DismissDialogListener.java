/*
 * Dialog button handler that cancels the dialog instead of dismissing it, so the dialog's cancel
 * listener, such as ExitOnCancelListener, also runs.
 */
package de.allavan.uptrade.android.galtador.activity.tabs;

import android.content.DialogInterface;

final class DismissDialogListener implements android.content.DialogInterface.OnClickListener
{
    private MainTabActivity activity;

    DismissDialogListener(MainTabActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
