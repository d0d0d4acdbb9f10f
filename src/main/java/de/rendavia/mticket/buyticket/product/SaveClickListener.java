/*
 * Positive-button handler of the favorite save dialog. It starts FavoriteNameSaveTask with the
 * typed name, product identifier, action, description and the dialog itself, in the order the task
 * reads them. The task later dismisses the dialog and reports the status to the callback.
 */
package de.rendavia.mticket.buyticket.product;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import de.rendavia.mticket.model.ProductDescription;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.ticket.action.TicketAction;

import java.lang.ref.WeakReference;

class SaveClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final EditText editText;
    final FavoriteSaveCallback listener;
    final ProductIdentifier productIdentifier;
    final TicketAction action;
    final ProductDescription ticketInfo;

    SaveClickListener(Context context,
                      EditText editText,
                      FavoriteSaveCallback listener,
                      ProductIdentifier productIdentifier,
                      TicketAction action,
                      ProductDescription ticketInfo) {
        this.context = context;
        this.editText = editText;
        this.listener = listener;
        this.productIdentifier = productIdentifier;
        this.action = action;
        this.ticketInfo = ticketInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (context != null) {
            String name = editText.getText().toString();

            // An empty name starts no task, and the callback is not called.
            if (name.length() > 0) {
                new FavoriteDialogs.FavoriteNameSaveTask(listener, new WeakReference<Context>(context))
                        .execute(name, productIdentifier, action, ticketInfo, dialog);
            }
        } else {
            // Without a context, the save is treated as a cancel: the dialog is dismissed first,
            // then onCancelled is called.
            dialog.dismiss();
            listener.onCancelled();
        }
    }
}
