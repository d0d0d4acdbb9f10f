/*
 * An AsyncTask that updates the given ticket meta in the ticket_meta table off the main thread,
 * then passes the same object to the listener on the main thread.
 */
package de.rendavia.mticket.peer.ticket;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;

/**
 * Stores a ticket meta whose return trip was activated and hands it to the listener.
 */
public class ActivateReturnTripTask extends AsyncTask<Void, Void, BaseTicketMeta> {

    private final ReturnTripListener listener;
    private final Context context;
    private final BaseTicketMeta ticketMeta;

    public ActivateReturnTripTask(ReturnTripListener listener, Context context, BaseTicketMeta ticketMeta) {
        this.listener = listener;
        this.context = context;
        this.ticketMeta = ticketMeta;
    }

    @Override
    protected BaseTicketMeta doInBackground(Void... params) {
        // The update's outcome is not checked: the meta is passed on whether or not a row changed.
        new TicketDao(DatabaseProvider.getInstance(context)).update(ticketMeta);
        return ticketMeta;
    }

    @Override
    protected void onPostExecute(BaseTicketMeta result) {
        listener.onTicketMetaLoaded(result);
    }

}
