/*
 * Loads one Ticket from the database off the main thread and hands it to a TicketLoadListener on
 * the main thread. The running flag is set in onPreExecute and cleared on cancel or after
 * delivery, so callers can avoid starting a second load.
 */
package de.rendavia.mticket.ticket;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.peer.ticket.TicketPeer;

import java.lang.ref.WeakReference;

public class TicketLoadTask extends AsyncTask {

    private TicketLoadListener listener;
    /**
     * Only a weak reference to the context is kept for the database lookup.
     */
    private WeakReference<Context> contextRef;
    private String ticketId;
    private boolean running = false;

    public TicketLoadTask(TicketLoadListener listener, Context context, String ticketId) {
        this.listener = listener;
        this.contextRef = new WeakReference<>(context);
        this.ticketId = ticketId;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onCancelled() {
        running = false;
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        Ticket ticket = (Ticket) result;

        // A cancelled task never reports. running is cleared only after the listener returns, so
        // isRunning is still true inside onTicketLoaded.
        if (!isCancelled()) {
            listener.onTicketLoaded(ticket);
            running = false;
        }
    }

    @Override
    protected void onPreExecute() {
        running = true;
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        if (isCancelled()) {
            return null;
        }

        TicketPeer ticketPeer = new TicketPeer(DatabaseProvider.getInstance(contextRef.get()));

        // The id is looked up as a purchase id; a missing row gives null, which the listener
        // treats as not found.
        return ticketPeer.getByPurchaseId(ticketId);
    }

}
