/*
 * Run on the UI thread by showTransferResult. It always hides the progress bar, then, when
 * attached, shows an error dialog and tracks the error, or else shows the result in a titled
 * dialog.
 */
package de.rendavia.mticket.fragment.dashboard;

import android.app.AlertDialog;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;

class TransferResultRunnable implements Runnable {
    final DashboardFragment fragment;
    final String error;
    final String result;

    TransferResultRunnable(DashboardFragment fragment, String error, String result) {
        this.fragment = fragment;
        this.error = error;
        this.result = result;
    }

    @Override
    public void run() {
        // Hidden before the context check, so the bar is cleared even when the fragment has
        // detached.
        fragment.updateProgressBar(false, "");
        if (fragment.getContext() != null) {
            // An error takes precedence over a result. When both are null, only the bar is hidden.
            if (error != null) {
                ErrorDialogs.createBaseBuilder(fragment.getContext()).setMessage(error).show();
                TrackingManager.getTracker().trackErrorEvent("global", error);
            } else if (result != null) {
                new AlertDialog.Builder(fragment.getContext())
                        //noinspection SpellCheckingInspection
                        .setTitle(R.string.tickeos_dialog_transfer_ticket_result_title)
                        .setMessage(result)
                        .setPositiveButton(R.string.dialog_set, new DismissDialogListener(this))
                        .create().show();
            }
        }
    }
}
