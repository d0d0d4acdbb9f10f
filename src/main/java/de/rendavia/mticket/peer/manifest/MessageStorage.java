/*
 * Stores manifest messages in the message table, each with an optional validity window, text
 * content and a list of actions, and maps rows back to messages. Dates become epoch-millisecond
 * numbers, and the action list is kept as a Gson JSON string that is read back through the
 * ArrayList<ActionEntry> type token. findActive selects messages of one type whose window contains
 * the current clock time. It then attaches their display history through MessageHistoryStorage
 * before returning them.
 */
package de.rendavia.mticket.peer.manifest;

import android.content.ContentValues;
import android.database.Cursor;

import de.rendavia.mticket.SqlUtils;
import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.BaseStorage;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.manifest.ActionEntry;
import de.rendavia.mticket.model.manifest.ManifestMessage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageStorage extends BaseStorage {

    public enum MessageColumn {

        ID("id"),
        FROM("from"),
        TO("to"),
        TYPE("type"),
        INTERVAL("interval"),
        TITLE("title"),
        CONTENT("content"),
        ACTIONS("actions");

        public String columnName;

        MessageColumn(String columnName) {
            this.columnName = columnName;
        }

    }

    public MessageStorage(DatabaseProvider provider) {
        super(provider);
    }

    @Override
    protected String getTableName() {
        return "message";
    }

    @Override
    protected ContentValues toValues(ContentValues values, Object value) {
        ManifestMessage message = (ManifestMessage) value;
        values.put(MessageColumn.ID.columnName, message.getId());
        // from and to are SQL keywords, so their column names are wrapped in double quotes when
        // used as value keys. A null date leaves that column out of the values.
        if (message.getFrom() != null) {
            values.put(SqlUtils.buildWhere(
                    new StringBuilder("\""),
                    MessageColumn.FROM.columnName,
                    "\""),
                    message.getFrom().getTime()
            );
        }
        if (message.getTo() != null) {
            values.put(SqlUtils.buildWhere(
                            new StringBuilder("\""),
                            MessageColumn.TO.columnName,
                            "\""),
                    message.getTo().getTime()
            );
        }
        values.put(MessageColumn.TYPE.columnName, message.getType());
        values.put(MessageColumn.INTERVAL.columnName, message.getInterval());
        values.put(MessageColumn.TITLE.columnName, message.getTitle());
        values.put(MessageColumn.CONTENT.columnName, message.getContent());
        // The actions list is serialized to JSON here and parsed back in fromCursor with
        // actionsType, so both sides depend on the same Gson shape of ActionEntry.
        values.put(MessageColumn.ACTIONS.columnName, GsonProvider.getGson().toJson(message.getActions()));
        return values;
    }

    @Override
    protected ManifestMessage fromCursor(Cursor cursor) {
        ManifestMessage message = new ManifestMessage();
        message.setId(cursor.getString(cursor.getColumnIndex(MessageColumn.ID.columnName)));
        // A NULL column gives a null date, meaning the window has no lower bound. The to column
        // below is handled the same way as the upper bound.
        if (!cursor.isNull(cursor.getColumnIndex(MessageColumn.FROM.columnName))) {
            long time = cursor.getLong(cursor.getColumnIndex(MessageColumn.FROM.columnName));
            message.setFrom(new Date(time));
        }
        else {
            message.setFrom((Date) null);
        }
        if (!cursor.isNull(cursor.getColumnIndex(MessageColumn.TO.columnName))) {
            long time = cursor.getLong(cursor.getColumnIndex(MessageColumn.TO.columnName));
            message.setTo(new Date(time));
        }
        else {
            message.setTo((Date) null);
        }
        message.setType(cursor.getString(cursor.getColumnIndex(MessageColumn.TYPE.columnName)));
        message.setInterval(cursor.getString(cursor.getColumnIndex(MessageColumn.INTERVAL.columnName)));
        message.setTitle(cursor.getString(cursor.getColumnIndex(MessageColumn.TITLE.columnName)));
        message.setContent(cursor.getString(cursor.getColumnIndex(MessageColumn.CONTENT.columnName)));
        String json = cursor.getString(cursor.getColumnIndex(MessageColumn.ACTIONS.columnName));
        // Gson needs the full generic type from actionsType to build ActionEntry objects; a raw
        // List would yield generic maps instead.
        List<ActionEntry> actions = GsonProvider.getGson().fromJson(json, actionsType);
        message.setActions(actions);
        return message;
    }

    /**
     * A null type returns an empty list without touching the database.
     */
    public List<ManifestMessage> findActive(String type) {
        final List<ManifestMessage> messages = new ArrayList<>();
        if (type == null) {
            return messages;
        }
        // Both bounds are inclusive. With now at 1000, a message with from 500 and no to matches.
        // One with to exactly 1000 still matches. One with from 1500 does not.
        long now = Clock.now();
        // The three parameters follow the placeholder order: type, then now for the from bound,
        // then now for the to bound.
        String[] whereParams = new String[]{
                type,
                String.valueOf(now),
                String.valueOf(now)
        };
        // Column names are quoted because from and to are SQL keywords. An unset bound (NULL)
        // counts as open on that side.
        StringBuilder builder = new StringBuilder(
                SqlUtils.buildWhere(
                        new StringBuilder(MessageColumn.TYPE.columnName + " = ? AND " +
                                "(\"" + MessageColumn.FROM.columnName + "\" IS NULL OR " +
                                "\"" + MessageColumn.FROM.columnName + "\" <= ? ) AND " +
                                "(\"" + MessageColumn.TO.columnName + "\" IS NULL OR " +
                                "\""),
                        MessageColumn.TO.columnName,
                        "\" >= ? )"
                )
        );
        Cursor cursor = null;
        try {
            cursor = database.query(
                    getTableName(),
                    null,
                    builder.toString(),
                    whereParams,
                    null,
                    null,
                    null,
                    null
            );

            while (cursor.moveToNext()) {
                messages.add(fromCursor(cursor));
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // History is attached only after the cursor is closed, through a new MessageHistoryStorage
        // on the same provider. An empty result list leads to no history queries.
        new MessageHistoryStorage(provider).attachHistory(messages);
        return messages;
    }

    /**
     * Built once from MessageListTypeToken and shared by every fromCursor call.
     */
    private static final Type actionsType = new MessageListTypeToken().getType();

    @Override
    protected String getIdColumn() {
        return MessageColumn.ID.columnName;
    }

}
