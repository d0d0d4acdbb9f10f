/*
 * Queries the stored TConnect servers in the background and hands the list to a host callback.
 * doInBackground builds a server peer on the shared database provider and copies the query result.
 * onPostExecute then passes that list to the host on the main thread unless the task was
 * cancelled.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.peer.BaseDao;
import de.rendavia.mticket.peer.tconnect.TConnectServerPeer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Retrieves a list of all stored TConnectServers from the database.
 * Returns an empty list if cancelled.
 */
public class TConnectQueryTask extends AsyncTask {
    private FragmentHost listener;
    /**
     * The context is held weakly so that a pending task does not keep it alive.
     */
    private WeakReference<Context> contextRef;

    public TConnectQueryTask(FragmentHost listener, Context context) {
        this.listener = listener;
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected void onPostExecute(Object result) {
        ArrayList entries = (ArrayList) result;

        if (!isCancelled()) {
            if (entries == null) {
                listener.onTConnectServerLoaded(new ArrayList<>());
                return;
            }

            listener.onTConnectServerLoaded(entries);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        ArrayList serverList;

        if (isCancelled()) {
            serverList = new ArrayList<>();
        } else {
            Context context = contextRef.get();
            BaseDao tConnectServerPeer = new TConnectServerPeer(context, DatabaseProvider.getInstance(context));
            // Copying into an ArrayList guarantees that the cast in onPostExecute holds.
            serverList = new ArrayList<>(tConnectServerPeer.queryAll(null, true, null));
        }

        return serverList;
    }
}
