/*
 * Checks in the background whether the local ticket store holds any valid ticket, then passes the
 * answer to the dashboard on the main thread. The callback must be a DashboardFragment, because it
 * is cast to one when the result arrives.
 */
package de.rendavia.mticket.buyticket.dashboard;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.fragment.dashboard.DashboardFragment;
import de.rendavia.mticket.peer.ticket.TicketDao;

import java.lang.ref.WeakReference;

public class HasValidTicketTask extends AsyncTask<Void, Void, Boolean> {
    private DashboardCallbacks callback;
    private WeakReference<Context> contextRef;

    public HasValidTicketTask(DashboardCallbacks callback, Context context) {
        this.callback = callback;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected void onPostExecute(Boolean hasValidTicket) {
        if (isCancelled()) {
            return;
        }

        // A null result is reported as false, so the fragment always receives a definite value.
        if (hasValidTicket == null) {
            ((DashboardFragment) callback).onUserSessionChanged(false);
        } else {
            ((DashboardFragment) callback).onUserSessionChanged(hasValidTicket);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Returning false matches the meaning of "no valid ticket"; AsyncTask does not deliver it
        // anyway, because it calls onCancelled instead of onPostExecute for a cancelled task.
        if (isCancelled()) {
            return false;
        }
        TicketDao ticketDao = new TicketDao(DatabaseProvider.getInstance(contextRef.get()));
        return ticketDao.hasValidTickets();
    }
}
