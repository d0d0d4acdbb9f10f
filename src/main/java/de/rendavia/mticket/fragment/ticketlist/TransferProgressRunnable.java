/*
 * UI-thread task that shows the fragment's progress bar with the transfer-running message;
 * showTransferInProgress posts it.
 */
package de.rendavia.mticket.fragment.ticketlist;

import app.galtador.ui.R;

class TransferProgressRunnable implements Runnable {
  final TicketListFragment fragment;

  TransferProgressRunnable(TicketListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    // Skipped when the fragment is detached, because getString needs a context.
    if (this.fragment.getContext() != null) {
      this.fragment.showProgress(true, this.fragment.getContext().getString(R.string.tickeos_dialog_transfer_ticket_running_message));
    }
  }
}
