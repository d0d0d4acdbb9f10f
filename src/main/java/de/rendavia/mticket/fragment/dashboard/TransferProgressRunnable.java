/*
 * Run on the UI thread by showTransferInProgress. It turns the fragment's progress bar on with the
 * transfer-running message, and does nothing once the fragment has no context.
 */
package de.rendavia.mticket.fragment.dashboard;

import app.galtador.ui.R;

class TransferProgressRunnable implements Runnable {
    final DashboardFragment fragment;

    TransferProgressRunnable(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getContext() != null) {
            //noinspection SpellCheckingInspection
            fragment.updateProgressBar(true, fragment.getContext().getString(R.string.tickeos_dialog_transfer_ticket_running_message));
        }
    }
}
