/*
 * Choice-dialog entry that, when picked, opens the transfer dialog for its stored ticket meta
 * through TicketRowBinder, passing the stored context and ticket actions callback.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.content.Context;
import android.content.DialogInterface;

import de.rendavia.mticket.common.ChoiceDialogs;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.ticket.TicketActions;

class TicketMetaDialogClickListener extends ChoiceDialogs.ChoiceItem {
    final BaseTicketMeta ticketMeta;
    final Context context;
    final TicketActions ticketCallback;

    TicketMetaDialogClickListener(final CharSequence title, final BaseTicketMeta meta, final Context context,
                                  final TicketActions callback) {
        super(title);
        ticketMeta = meta;
        this.context = context;
        this.ticketCallback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and index are ignored, so each entry acts on its own stored ticket regardless
        // of its list position.
        TicketRowBinder.showTransferDialog(context, ticketMeta, ticketCallback);
    }
}
