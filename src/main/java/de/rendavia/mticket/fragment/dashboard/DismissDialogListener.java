/*
 * Closes the transfer result dialog when its button is pressed. It holds no state, not even the
 * runnable passed to its constructor.
 */
package de.rendavia.mticket.fragment.dashboard;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    DismissDialogListener(TransferResultRunnable transferResultRunnable) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
