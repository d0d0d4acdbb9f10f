/*
 * Writes one Invocation to the InvocationStore on a background thread, and the Long that the
 * insert returns becomes the task's result. The task is started with execute. Each run builds a
 * new store from the shared DatabaseProvider instance and keeps the context until it finishes.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.peer.invocation.Invocation;
import de.rendavia.mticket.peer.invocation.InvocationStore;

/**
 * Stores the record of a library API call in the invocation store, in the background.
 */
public class InvocationTask extends AsyncTask<Void, Void, Long> {

    private final Context context;
    private final Invocation invocation;

    /**
     * @param context the application context
     */
    public InvocationTask(Context context, Invocation invocation) {
        this.context = context;
        this.invocation = invocation;
    }

    @Override
    protected Long doInBackground(Void... voids) {
        return new InvocationStore(context, DatabaseProvider.getInstance(context)).insert(invocation);
    }
}
