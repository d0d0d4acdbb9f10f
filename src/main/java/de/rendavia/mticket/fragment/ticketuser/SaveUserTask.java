/*
 * Inserts a ticket user into the database on a background thread and stores the id returned by the
 * insert on that user. On the main thread it then hands the user to the edit fragment, which
 * delivers it as the screen's result.
 */
package de.rendavia.mticket.fragment.ticketuser;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticketuser.TicketUser;
import de.rendavia.mticket.peer.ticketuser.TicketUserPeer;

import java.lang.ref.WeakReference;

public class SaveUserTask extends AsyncTask<Object, Object, TicketUser> {

    /**
     * The context is held weakly, so a long-running task does not keep it alive.
     */
    private WeakReference<Context> contextRef;
    private TicketUser ticketUser;
    private SaveUserCallback callback;

    /**
     * Callback for saving a ticket user.
     */
    interface SaveUserCallback {
    }

    /**
     * Constructs a new save task.
     *
     * @param context The context.
     * @param ticketUser The ticket user.
     * @param callback Callback for notifications.
     */
    public SaveUserTask(Context context, TicketUser ticketUser, SaveUserCallback callback) {
        contextRef = new WeakReference<>(context);
        this.ticketUser = ticketUser;
        this.callback = callback;
    }

    @Override
    protected TicketUser doInBackground(Object... params) {
        TicketUser user = null;

        // If the task was cancelled before it started, nothing is inserted and null is returned.
        if (!isCancelled()) {
            user = ticketUser;
            TicketUserPeer ticketUserPeer = new TicketUserPeer(contextRef.get(), DatabaseProvider.getInstance(contextRef.get()));
            // The value returned by insert becomes the user's id, replacing the -1 that new users
            // carry from the form.
            user.setId(ticketUserPeer.insert(user));
        }

        return user;
    }

    /**
     * SaveUserCallback declares no methods, so the callback is cast to TicketUserEditFragment to
     * reach finishWithUser. AsyncTask skips this method for a cancelled task, so a save replaced
     * by a newer one delivers nothing.
     */
    @Override
    protected void onPostExecute(TicketUser user) {
        super.onPostExecute(user);

        ((TicketUserEditFragment)callback).finishWithUser(user);
    }
}
