/*
 * Loads ticket metadata for one tab off the main thread and gives it to the list fragment.
 * doInBackground chooses the query from the tab id: VALID gives the valid tickets, EXPIRED gives
 * the expired ones, and any other value throws. onPostExecute drops the result if the task was
 * cancelled, turns null into an empty list, and passes it to setTickets on the callback, which has
 * to be a TicketListFragment.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.peer.ticket.TicketDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TicketLoadTask extends AsyncTask {

    /**
     * The context is held weakly, so the task does not keep it alive while it runs.
     */
    private WeakReference<Context> contextRef;

    private TicketLoadCallback callback;
    private TicketListTabId tabId;

    public TicketLoadTask(TicketLoadCallback callback, Context context, TicketListTabId tabId) {
        this.callback = callback;
        this.contextRef = new WeakReference<>(context);
        this.tabId = tabId;
    }

    @Override
    protected void onPostExecute(Object o) {
        List<BaseTicketMeta> list = (List<BaseTicketMeta>) o;
        // A cancelled task delivers nothing, so a newer load's result is not overwritten.
        if (isCancelled()) {
            return;
        } else if (list == null) {
            ((TicketListFragment) callback).setTickets(new ArrayList<BaseTicketMeta>());
        } else {
            ((TicketListFragment) callback).setTickets(list);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        if (isCancelled()) {
            // A task cancelled before it starts skips the database query.
            return new ArrayList<BaseTicketMeta>();
        } else {
            TicketListTabId tabId = this.tabId;
            // The application context is passed to the provider instead of the context given to
            // the task.
            DatabaseProvider databaseProvider = DatabaseProvider.getInstance(this.contextRef.get()
                    .getApplicationContext());
            TicketDao ticketDao = new TicketDao(databaseProvider);
            List<BaseTicketMeta> tickets = null;
            switch (tabId) {
                case VALID:
                    tickets = ticketDao.getValidTickets();
                    break;
                case EXPIRED:
                    tickets = ticketDao.getExpiredTickets();
                    break;
                default:
                    throw new IllegalStateException("tabId == " + String.valueOf(tabId));
            }
            return tickets;
        }
    }
}
