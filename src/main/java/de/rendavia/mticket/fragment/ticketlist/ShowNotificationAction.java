/*
 * Menu entry that has the ticket notifier display the ticket; bindTicketRow adds it only when the
 * backend has notifications and the ticket has a template.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.content.Context;
import android.content.DialogInterface;

import de.rendavia.mticket.common.ChoiceDialogs.ChoiceItem;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.ticket.TicketNotifier;

class ShowNotificationAction extends ChoiceItem {
    final Context context;
    final BaseTicketMeta ticketMeta;

    ShowNotificationAction(CharSequence title, Context context, BaseTicketMeta ticketMeta) {
        super(title);
        this.context = context;
        this.ticketMeta = ticketMeta;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // getInstance is called on each click with this entry's context.
        TicketNotifier.getInstance(context).showTicket(ticketMeta);
    }
}
