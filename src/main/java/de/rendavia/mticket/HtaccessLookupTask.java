/*
 * Runs a credential lookup off the main thread. doInBackground reads the HtaccessStorage entries
 * that match the URL, and onPostExecute passes them to the listener on the main thread. A
 * cancelled task drops its result, so the listener is not called after cancel. The task is started
 * with execute and holds the context for its whole run.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.manifest.HtaccessEntry;
import de.rendavia.mticket.peer.manifest.HtaccessStorage;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the stored htaccess credentials for a URL in the background and hands them to the
 * listener, unless the task was cancelled.
 */
public class HtaccessLookupTask extends AsyncTask<Void, Void, List<HtaccessEntry>> {

    private final HtaccessLookupListener listener;
    private final Context context;
    private final URL url;

    /**
     * @param context the application context
     * @param url     URL to find credentials for; null finds none
     */
    public HtaccessLookupTask(HtaccessLookupListener listener, Context context, URL url) {
        this.listener = listener;
        this.context = context;
        this.url = url;
    }

    @Override
    protected List<HtaccessEntry> doInBackground(Void... voids) {
        // A null URL skips the database and gives an empty list, so in that case the listener gets
        // an empty list rather than null.
        if (url == null) {
            return new ArrayList<>();
        }
        return new HtaccessStorage(DatabaseProvider.getInstance(context)).findByUrl(url);
    }

    @Override
    protected void onPostExecute(List<HtaccessEntry> entries) {
        if (!isCancelled()) {
            listener.enqueueDownload(entries);
        }
    }
}
