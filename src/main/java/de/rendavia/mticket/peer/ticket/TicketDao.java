package de.rendavia.mticket.peer.ticket;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import de.rendavia.mticket.SqlUtils;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.BaseStorage;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Storage for the "ticket_meta" table: the meta data of the purchased tickets, kept as JSON, with
 * the columns the lists select and sort by. Like TicketPeer, every query is limited to the active
 * backend's key.
 */
public class TicketDao extends BaseStorage<BaseTicketMeta> {

    /**
     * Column names of the ticket_meta table. Each constant's name is its column name in capitals,
     * so a constant can stand for its column in SQL text.
     */
    public enum TicketColumn {
        PURCHASE_ID("purchase_id"),
        BACKEND_KEY("backend_key"),
        PURCHASE_DATETIME("purchase_datetime"),
        VALIDITY_BEGIN("validity_begin"),
        VALIDITY_END("validity_end"),
        ANONYMOUS("anonymous"),
        META("meta");

        public String columnName;

        TicketColumn(String columnName) {
            this.columnName = columnName;
        }
    }

    /**
     * Writes dates as epoch milliseconds, which the date adapter of GsonProvider reads back
     * exactly.
     */
    private static final Gson metaGson = GsonProvider.getGson().newBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, type, context) -> new JsonPrimitive(date.getTime()))
            .create();

    private static final String newestFirst = TicketColumn.PURCHASE_DATETIME.columnName + " DESC";

    public TicketDao(DatabaseProvider provider) {
        super(provider);
    }

    /**
     * The key the active backend's tickets are stored under, built as TicketPeer builds it.
     */
    private static String backendKey() {
        return (BackendRegistry.getActiveBackend().isVuBackend() ? new VuIdentifierProvider() : new ActiveBackendKeyProvider()).getBackendKey();
    }

    @Override
    protected String getTableName() {
        return "ticket_meta";
    }

    @Override
    protected String getIdColumn() {
        return TicketColumn.PURCHASE_ID.columnName;
    }

    @Override
    protected ContentValues toValues(ContentValues values, Object value) {
        BaseTicketMeta meta = (BaseTicketMeta) value;
        values.put(TicketColumn.PURCHASE_ID.columnName, meta.getPurchaseId());
        values.put(TicketColumn.BACKEND_KEY.columnName, backendKey());
        if (meta.getPurchaseDatetime() != null) {
            values.put(TicketColumn.PURCHASE_DATETIME.columnName, meta.getPurchaseDatetime().getTime());
        }
        values.put(TicketColumn.VALIDITY_BEGIN.columnName, meta.getValidityBegin());
        values.put(TicketColumn.VALIDITY_END.columnName, meta.getValidityEnd());
        values.put(TicketColumn.ANONYMOUS.columnName, meta.isAnonymous() ? 1 : 0);
        values.put(TicketColumn.META.columnName, metaGson.toJson(meta));
        return values;
    }

    @Override
    protected BaseTicketMeta fromCursor(Cursor cursor) {
        return metaGson.fromJson(cursor.getString(cursor.getColumnIndex(TicketColumn.META.columnName)), BaseTicketMeta.class);
    }

    /**
     * The active backend's ticket metas that match the selection.
     *
     * @param selection     a condition with placeholders, or null for all
     * @param selectionArgs the arguments of the placeholders
     * @param limit         the LIMIT clause, or null
     * @param orderBy       the ORDER BY clause, or null
     */
    public List<BaseTicketMeta> query(String selection, String[] selectionArgs, String limit, String orderBy) {
        StringBuilder where = new StringBuilder(TicketColumn.BACKEND_KEY.columnName).append(" = ?");
        List<String> args = new ArrayList<>();
        args.add(backendKey());
        if (selection != null) {
            where.append(" AND (").append(selection).append(')');
            if (selectionArgs != null) {
                for (String arg : selectionArgs) {
                    args.add(arg);
                }
            }
        }

        List<BaseTicketMeta> metas = new ArrayList<>();
        Cursor cursor = database.query(getTableName(), null, where.toString(), args.toArray(new String[0]),
                null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                metas.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return metas;
    }

    /**
     * All ticket metas of the active backend, newest purchase first.
     */
    public List<BaseTicketMeta> getAllTickets() {
        return query(null, null, null, newestFirst);
    }

    public boolean hasTickets() {
        return !query(null, null, "1", null).isEmpty();
    }

    /**
     * @return the meta of the purchase, or null if none is stored
     */
    public BaseTicketMeta findByPurchaseId(String purchaseId) {
        List<BaseTicketMeta> metas = query(TicketColumn.PURCHASE_ID.columnName + " = ?", new String[]{purchaseId}, "1", null);
        return metas.isEmpty() ? null : metas.get(0);
    }

    /**
     * The tickets whose validity (the return trip's once activated) has not ended, newest purchase
     * first.
     */
    public List<BaseTicketMeta> getValidTickets() {
        List<BaseTicketMeta> valid = new ArrayList<>();
        for (BaseTicketMeta meta : getAllTickets()) {
            if (!meta.isExpired()) {
                valid.add(meta);
            }
        }
        return valid;
    }

    /**
     * The tickets whose validity (the return trip's once activated) has ended, newest purchase
     * first.
     */
    public List<BaseTicketMeta> getExpiredTickets() {
        List<BaseTicketMeta> expired = new ArrayList<>();
        for (BaseTicketMeta meta : getAllTickets()) {
            if (meta.isExpired()) {
                expired.add(meta);
            }
        }
        return expired;
    }

    public boolean hasValidTickets() {
        return !getValidTickets().isEmpty();
    }

    /**
     * Deletes the metas of the purchases, of the active backend only.
     *
     * @return the number of deleted metas
     */
    public int deleteByPurchaseIds(List<String> purchaseIds) {
        if (purchaseIds.isEmpty()) {
            return 0;
        }
        List<String> args = new ArrayList<>(purchaseIds.size() + 1);
        args.add(backendKey());
        args.addAll(purchaseIds);

        StringBuilder where = new StringBuilder(TicketColumn.BACKEND_KEY.columnName)
                .append(" = ? AND ")
                .append(TicketColumn.PURCHASE_ID.columnName)
                .append(" IN (");
        SqlUtils.appendPlaceholders(where, purchaseIds.size());
        where.append(')');
        return database.delete(getTableName(), where.toString(), args.toArray(new String[0]));
    }

    /**
     * Deletes the metas of the purchases that were not anonymous, of every backend, as
     * TicketPeer.deleteOrphanedTickets deletes their tickets.
     *
     * @return the number of deleted metas
     */
    public int deleteNonAnonymous() {
        return database.delete(getTableName(), TicketColumn.ANONYMOUS.columnName + " = ?", new String[]{"0"});
    }

}
