/*
 * Persists LogMessage objects through BaseStorage. The shared Gson serializes each message into
 * the single "message" column of the "log" table, and reads parse that column back. Rows are
 * addressed by the "log_id" column.
 */
package de.rendavia.mticket.peer;

import android.content.ContentValues;
import android.database.Cursor;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.BaseStorage;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.log.LogMessage;

/**
 * Keeps log messages in the "log" table, each as its JSON.
 */
public class LogStorage extends BaseStorage<LogMessage> {

    public LogStorage(DatabaseProvider provider) {
        super(provider);
    }

    @Override
    protected String getTableName() {
        return "log";
    }

    @Override
    protected String getIdColumn() {
        return "log_id";
    }

    @Override
    protected ContentValues toValues(ContentValues values, Object value) {
        // Only the message column is filled here; this method never sets log_id.
        values.put("message", GsonProvider.getGson().toJson(value));
        return values;
    }

    @Override
    protected LogMessage fromCursor(Cursor cursor) {
        return GsonProvider.getGson().fromJson(cursor.getString(cursor.getColumnIndex("message")), LogMessage.class);
    }

}
