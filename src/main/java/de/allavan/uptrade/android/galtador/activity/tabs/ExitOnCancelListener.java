/*
 * Dialog cancel handler that quits the app through exitApp, which saves the last tab and finishes
 * the task affinity.
 */
package de.allavan.uptrade.android.galtador.activity.tabs;

import android.content.DialogInterface;

final class ExitOnCancelListener implements DialogInterface.OnCancelListener
{
    private MainTabActivity activity;

    ExitOnCancelListener(MainTabActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.exitApp();
    }
}
