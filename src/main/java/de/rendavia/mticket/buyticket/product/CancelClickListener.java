/*
 * Negative-button handler for the favorite save dialog: it dismisses the dialog first and then
 * tells the stored callback that saving was cancelled.
 */
package de.rendavia.mticket.buyticket.product;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final FavoriteSaveCallback listener;

    CancelClickListener(FavoriteSaveCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        listener.onCancelled();
    }
}
