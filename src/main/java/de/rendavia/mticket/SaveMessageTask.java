/*
 * Writes one message history entry through MessageHistoryStorage on a background thread, and the
 * Long that save returns is the task's result. The task is started with execute and holds the
 * context until it finishes.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.manifest.MessageHistoryEntry;
import de.rendavia.mticket.peer.manifest.MessageHistoryStorage;

/**
 * Stores a message's display history entry in the background.
 */
public class SaveMessageTask extends AsyncTask<Void, Void, Long> {

    private final Context context;
    private final MessageHistoryEntry entry;

    /**
     * @param context the application context
     */
    public SaveMessageTask(Context context, MessageHistoryEntry entry) {
        this.context = context;
        this.entry = entry;
    }

    @Override
    protected Long doInBackground(Void... voids) {
        return new MessageHistoryStorage(DatabaseProvider.getInstance(context)).save(entry);
    }
}
