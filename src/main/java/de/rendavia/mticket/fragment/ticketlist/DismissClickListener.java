/*
 * Dialog button listener that closes its dialog on click; the transfer result dialog uses it.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

  DismissClickListener(TransferResultRunnable transferResultRunnable) {

  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
