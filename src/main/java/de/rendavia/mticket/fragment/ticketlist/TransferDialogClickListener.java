/*
 * Confirm handler of the transfer dialog. It closes the dialog, then asks TickeosLibraryInternal
 * to download the ticket's metadata with the stored callback.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.content.Context;
import android.content.DialogInterface;

import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.ticket.TicketActions;

class TransferDialogClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final BaseTicketMeta ticketMeta;
    final TicketActions ticketCallback;

    TransferDialogClickListener(Context context, BaseTicketMeta ticketMeta, TicketActions ticketCallback) {
        super();
        this.context = context;
        this.ticketMeta = ticketMeta;
        this.ticketCallback = ticketCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissed first so the dialog is gone before the download starts.
        dialog.dismiss();
        TickeosLibraryInternal.downloadTicketMeta(context, ticketMeta, ticketCallback);
    }
}
