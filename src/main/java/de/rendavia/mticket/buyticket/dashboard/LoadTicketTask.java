/*
 * Fetches one ticket's metadata by purchase id from the local store and delivers it to a
 * CreditListener. A running flag tracks whether the load is still in progress.
 */
package de.rendavia.mticket.buyticket.dashboard;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.peer.ticket.TicketDao;

import java.lang.ref.WeakReference;

public class LoadTicketTask extends AsyncTask<Void, Void, BaseTicketMeta> {
    private CreditListener listener;
    private WeakReference<Context> contextRef;
    /**
     * This value is passed to findByPurchaseId, so it is matched as a purchase id.
     */
    private String ticketId;
    private boolean running = false;

    public LoadTicketTask(CreditListener listener, Context context, String ticketId) {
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
    protected void onPostExecute(BaseTicketMeta baseTicketMeta) {
        if (isCancelled()) {
            return;
        }

        // The metadata is passed on as it is, including null, with no substitution.
        listener.onTicketMetaLoaded(baseTicketMeta);
        running = false;
    }

    @Override
    protected void onPreExecute() {
        // The flag is set before doInBackground starts, so isRunning is true for the whole
        // background step.
        running = true;
        super.onPreExecute();
    }

    @Override
    protected BaseTicketMeta doInBackground(Void... params) {
        if (isCancelled()) {
            return null;
        }
        TicketDao ticketDao = new TicketDao(DatabaseProvider.getInstance(contextRef.get()));
        return ticketDao.findByPurchaseId(ticketId);
    }
}
