/*
 * Keeps per-message display history, one row per message id: when a message was last shown or
 * cancelled, in which session, and whether it should never be shown again.
 * MessageStorage.findActive hands its results to attachHistory, which looks up each message's row
 * and sets it on the message. deleteOrphans removes rows whose id no longer appears in the message
 * table. Dates are kept as epoch milliseconds and the flag as an integer.
 */
package de.rendavia.mticket.peer.manifest;

import android.content.ContentValues;
import android.database.Cursor;

import de.rendavia.mticket.SqlUtils;
import de.rendavia.mticket.database.BaseStorage;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.manifest.ManifestMessage;
import de.rendavia.mticket.model.manifest.MessageHistoryEntry;

import java.util.Date;
import java.util.List;

public class MessageHistoryStorage extends BaseStorage {

    public enum MessageHistoryColumn {

        ID("id"),
        LAST_SHOWN_DATE("lastShownDate"),
        LAST_SHOWN_SESSION_ID("lastShownSessionId"),
        LAST_CANCEL_DATE("lastCancelDate"),
        LAST_CANCEL_SESSION_ID("lastCancelSessionId"),
        NEVER_SHOW_AGAIN("neverShowAgain");

        public String columnName;

        MessageHistoryColumn(String columnName) {
            this.columnName = columnName;
        }

    }

    public MessageHistoryStorage(DatabaseProvider provider) {
        super(provider);
    }

    /**
     * Runs one query per message, keyed by the message id. A message with no history row is left
     * untouched. If several rows match, each is set in turn, so the last one read stays attached.
     * An empty list runs no query.
     */
    public void attachHistory(List<ManifestMessage> messages) {
        // The where clause is built once, before the loop, because only the bound id changes from
        // one message to the next.
        String where = SqlUtils.buildWhere(
                new StringBuilder(),
                MessageHistoryColumn.ID.columnName,
                " = ?"
        );
        for (ManifestMessage message : messages) {
            String[] whereParams = {message.getId()};
            Cursor cursor = database.query(getTableName(), null, where, whereParams, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    MessageHistoryEntry historyEntry = fromCursor(cursor);
                    message.setHistory(historyEntry);
                }
            }
            finally {
                cursor.close();
            }
        }
    }

    @Override
    protected String getTableName() {
        return "message_history";
    }

    @Override
    protected ContentValues toValues(ContentValues values, Object value) {
        MessageHistoryEntry entry = (MessageHistoryEntry) value;
        values.put(MessageHistoryColumn.ID.columnName, entry.getId());
        // Dates are stored as epoch milliseconds. When a date is null it is left out of the
        // values, so this call writes nothing to that column.
        if (entry.getLastShownDate() != null) {
            values.put(MessageHistoryColumn.LAST_SHOWN_DATE.columnName,
                    entry.getLastShownDate().getTime());
        }
        values.put(MessageHistoryColumn.LAST_SHOWN_SESSION_ID.columnName, entry.getLastShownSessionId());
        if (entry.getLastCancelDate() != null) {
            values.put(MessageHistoryColumn.LAST_CANCEL_DATE.columnName,
                    entry.getLastCancelDate().getTime());
        }
        values.put(MessageHistoryColumn.LAST_CANCEL_SESSION_ID.columnName, entry.getLastCancelSessionId());
        // The boolean is stored as 1 or 0.
        values.put(MessageHistoryColumn.NEVER_SHOW_AGAIN.columnName,
                entry.isNeverShowAgain() ? 1 : 0);
        return values;
    }

    @Override
    protected MessageHistoryEntry fromCursor(Cursor cursor) {
        MessageHistoryEntry entry = new MessageHistoryEntry();
        entry.setId(cursor.getString(cursor.getColumnIndex(MessageHistoryColumn.ID.columnName)));
        // The isNull check keeps an unset date null on the entry, instead of building a Date from
        // the cursor's numeric reading of NULL.
        if (!cursor.isNull(cursor.getColumnIndex(MessageHistoryColumn.LAST_SHOWN_DATE.columnName))) {
            entry.setLastShownDate(new Date(cursor.getLong(
                    cursor.getColumnIndex(MessageHistoryColumn.LAST_SHOWN_DATE.columnName)
            )));
        }
        entry.setLastShownSessionId(cursor.getString(
                cursor.getColumnIndex(MessageHistoryColumn.LAST_SHOWN_SESSION_ID.columnName)
        ));
        if (!cursor.isNull(cursor.getColumnIndex(MessageHistoryColumn.LAST_CANCEL_DATE.columnName))) {
            entry.setLastCancelDate(new Date(cursor.getLong(
                    cursor.getColumnIndex(MessageHistoryColumn.LAST_CANCEL_DATE.columnName)
            )));
        }
        entry.setLastCancelSessionId(cursor.getString(
                cursor.getColumnIndex(MessageHistoryColumn.LAST_CANCEL_SESSION_ID.columnName)
        ));
        // Any stored value other than 1 reads as false.
        entry.setNeverShowAgain(cursor.getInt(
                cursor.getColumnIndex(MessageHistoryColumn.NEVER_SHOW_AGAIN.columnName)
        ) == 1);
        return entry;
    }

    /**
     * Deletes message history entries that do not reference an existing message.
     *
     * @return The row count of the cursor returned for the delete statement.
     */
    public int deleteOrphans() {
        // The subselect lists every id in the message table. A history row therefore survives only
        // while a message with the same id exists.
        String sql = "DELETE FROM " + getTableName() +
                " WHERE " + MessageHistoryColumn.ID + " NOT IN" +
                " (SELECT " + MessageStorage.MessageColumn.ID + " FROM message)";
        // The cursor starts as null so the finally block can tell whether rawQuery returned one
        // before closing it.
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            return cursor.getCount();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected String getIdColumn() {
        // The message id doubles as this table's key. This is what lets attachHistory and
        // deleteOrphans match history rows to messages.
        return MessageHistoryColumn.ID.columnName;
    }

}
