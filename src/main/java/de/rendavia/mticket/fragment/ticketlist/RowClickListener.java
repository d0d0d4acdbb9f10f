/*
 * Plain tap handler for a ticket row. It passes its stored ticket, validation info and callback to
 * TicketRowBinder.handleRowClick, which tracks the tap and then shows, transfers or reports the
 * ticket.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.content.Context;
import android.view.View;

import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.ticket.TicketActions;

class RowClickListener implements View.OnClickListener {


    final Context context;
    final BaseTicketMeta ticketMeta;
    /**
     * Sent as the tracking label of the tap.
     */
    final String validationInfo;
    final TicketActions ticketCallback;

    RowClickListener(Context context, BaseTicketMeta ticketMeta, String validationInfo, TicketActions ticketCallback) {
        super();
        this.context = context;
        this.ticketMeta = ticketMeta;
        this.validationInfo = validationInfo;
        this.ticketCallback = ticketCallback;
    }

    @Override
    public void onClick(View row) {
        TicketRowBinder.handleRowClick(context, ticketMeta, validationInfo, ticketCallback);
    }
}
