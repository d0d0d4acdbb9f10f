/*
 * Reads the currently valid tickets from the local ticket store off the main thread and hands them
 * to an UnexpiredTicketsListener. An empty list replaces null, so the listener always receives a
 * list.
 */
package de.rendavia.mticket.buyticket.dashboard;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.peer.ticket.TicketDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LoadUnexpiredTicketsTask extends AsyncTask<Void, Void, List<BaseTicketMeta>> {
    private UnexpiredTicketsListener callback;
    private WeakReference<Context> contextRef;

    public LoadUnexpiredTicketsTask(UnexpiredTicketsListener callback, Context context) {
        this.callback = callback;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected void onPostExecute(List<BaseTicketMeta> ticketMetas) {
        if (isCancelled()) {
            return;
        }

        if (ticketMetas == null) {
            callback.onUnexpiredTicketsLoaded(new ArrayList<BaseTicketMeta>());
        } else {
            callback.onUnexpiredTicketsLoaded(ticketMetas);
        }
    }

    @Override
    protected List<BaseTicketMeta> doInBackground(Void... params) {
        // A task cancelled before the query starts returns an empty list without touching the
        // database; AsyncTask then calls onCancelled instead of onPostExecute.
        if (isCancelled()) {
            return new ArrayList<>();
        }

        // getValidTickets decides which tickets count as valid; this task adds no filter or limit
        // of its own.
        TicketDao ticketDao = new TicketDao(DatabaseProvider.getInstance(contextRef.get()));
        return ticketDao.getValidTickets();
    }
}
