/*
 * Builds the dashboard's ticket list with at most ticketCount entries. Tickets that are already
 * valid come first, and tickets that begin later fill any remaining places; each group is ordered
 * by newest purchase first. The combined list goes to a TicketListListener on the main thread.
 */
package de.rendavia.mticket.buyticket.dashboard;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.peer.ticket.TicketDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LoadTicketsTask extends AsyncTask<Void, Void, List<BaseTicketMeta>> {
    private TicketListListener callback;
    private WeakReference<Context> contextRef;
    /**
     * This is the upper bound on the number of tickets handed to the listener.
     */
    private int ticketCount;

    public LoadTicketsTask(TicketListListener callback, Context context, int ticketCount) {
        this.callback = callback;
        this.contextRef = new WeakReference<>(context);
        this.ticketCount = ticketCount;
    }

    @Override
    protected void onPostExecute(List<BaseTicketMeta> ticketMetas) {
        if (isCancelled()) {
            return;
        }

        if (ticketMetas == null) {
            callback.setTicketMetas(new ArrayList<BaseTicketMeta>());
        } else {
            callback.setTicketMetas(ticketMetas);
        }
    }

    @Override
    protected List<BaseTicketMeta> doInBackground(Void... params) {
        if (isCancelled()) {
            return new ArrayList<>();
        }

        // Tickets whose validity has already begun, most recently purchased first
        int count = ticketCount;
        TicketDao ticketDao = new TicketDao(DatabaseProvider.getInstance(contextRef.get()));
        // The limit argument is the count as a string, so each query returns at most count rows.
        List<BaseTicketMeta> ticketMetas = ticketDao.query(TicketDao.TicketColumn.VALIDITY_BEGIN + " <= ?",
                new String[]{String.valueOf(Clock.now())}, String.valueOf(count), TicketDao.TicketColumn.PURCHASE_DATETIME + " DESC");
        // For example, with a count of 5, three valid tickets and four future ones give 3 + 4 = 7
        // entries after addAll. The list is then trimmed to the three valid tickets plus the two
        // most recently purchased future tickets.
        if (ticketMetas.size() < count) {
            // Fill up with tickets whose validity begins later
            ticketMetas.addAll(ticketDao.query(TicketDao.TicketColumn.VALIDITY_BEGIN + " > ?",
                    new String[]{String.valueOf(Clock.now())}, String.valueOf(count), TicketDao.TicketColumn.PURCHASE_DATETIME + " DESC"));
            if (ticketMetas.size() > count) {
                // subList returns a view of the combined list, not a copy, and that view is what
                // the listener receives.
                ticketMetas = ticketMetas.subList(0, count);
            }
        }

        return ticketMetas;
    }
}
