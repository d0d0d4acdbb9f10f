/*
 * UI-thread task that ends a ticket transfer. It hides the progress bar, then shows either an
 * error dialog with the message, which is also tracked as an error event, or, when there is no
 * message, a result dialog whose body is the title text.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.app.AlertDialog;

import app.galtador.ui.R;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.tracking.TrackingManager;

class TransferResultRunnable implements Runnable {
  final String message;
  final TicketListFragment fragment;
  final String title;

  TransferResultRunnable(TicketListFragment fragment, String message, String title) {
    this.fragment = fragment;
    this.message = message;
    this.title = title;
  }

  @Override
  public void run() {
    this.fragment.showProgress(false, "");

    if (this.fragment.getContext() != null) {
      // A non-null message takes precedence; if both are null, only the progress bar is hidden.
      if (this.message != null) {
        ErrorDialogs.createBaseBuilder(this.fragment.getContext())
                .setMessage(this.message)
                .show();
        TrackingManager.getTracker().trackErrorEvent("global", this.message);
      } else if (title != null) {
        (new AlertDialog.Builder(this.fragment.getContext()))
                .setTitle(R.string.tickeos_dialog_transfer_ticket_result_title)
                .setMessage(title)
                .setPositiveButton(R.string.dialog_set, new DismissClickListener(this))
                .create()
                .show();
      }
    }
  }
}
