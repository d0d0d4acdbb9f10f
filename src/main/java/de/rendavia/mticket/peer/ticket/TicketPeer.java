/*
 * Stores Ticket objects as rows of the "ticket" table and reads them back, by filling in the
 * BaseStorage hooks (table name, id column, fromCursor, toValues) and adding purchase-id queries,
 * deletes and updates on the inherited database. Every write through toValues and every
 * purchase-id query, delete and update except deleteOrphanedTickets is tied to the active
 * backend's key. That key is computed on each call, from VuIdentifierProvider when the active
 * backend is a Vu backend and from ActiveBackendKeyProvider otherwise, so results depend on which
 * backend is active at call time.
 */
package de.rendavia.mticket.peer.ticket;

import android.content.ContentValues;
import android.database.Cursor;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.BaseStorage;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.SqlUtils;

import java.util.ArrayList;
import java.util.List;

public class TicketPeer extends BaseStorage<Ticket>
{
    /**
     * Column names of the ticket table. fromCursor and toValues each handle all nine, so a
     * new column has to be added to both.
     */
    public enum TicketColumn
    {
        TICKET_ID("ticket_id"),
        PURCHASE_ID("purchase_id"),
        BACKEND_KEY("backend_key"),
        META("meta"),
        META_SIGNATURE("meta_signature"),
        TEMPLATE("template"),
        TEMPLATE_SIGNATURE("template_signature"),
        CERTIFICATE("certificate"),
        AZTEC_CONTENT("aztec_content");

        public String columnName;

        TicketColumn(String columnName)
        {
            this.columnName = columnName;
        }
    }

    /**
     * Handed to BaseStorage through getIdColumn as the table's id column.
     */
    public static final String ticketIdColumn = TicketColumn.TICKET_ID.columnName;

    /**
     * Constructor.
     *
     * @param dbProvider provides a database object to be used to store items in.
     */
    public TicketPeer(final DatabaseProvider dbProvider)
    {
        super(dbProvider);
    }

    @Override
    protected String getTableName()
    {
        // The methods below pass the literal "ticket" to the database instead of calling this, so
        // a rename must change both.
        return "ticket";
    }

    @Override
    protected String getIdColumn()
    {
        return ticketIdColumn;
    }

    @Override
    protected Ticket fromCursor(final Cursor cursor)
    {
        // Reads only the row the cursor currently points at; the caller must position it, as
        // getByPurchaseId does with moveToFirst.
        Ticket ticket = new Ticket();
        ticket.setTicketId(cursor.getString(cursor.getColumnIndex(TicketColumn.TICKET_ID.columnName)));
        ticket.setPurchaseId(cursor.getString(cursor.getColumnIndex(TicketColumn.PURCHASE_ID.columnName)));
        ticket.setBackendKey(cursor.getString(cursor.getColumnIndex(TicketColumn.BACKEND_KEY.columnName)));
        ticket.setMeta(cursor.getString(cursor.getColumnIndex(TicketColumn.META.columnName)));
        ticket.setMetaSignature(cursor.getString(cursor.getColumnIndex(TicketColumn.META_SIGNATURE.columnName)));
        ticket.setTemplate(cursor.getString(cursor.getColumnIndex(TicketColumn.TEMPLATE.columnName)));
        ticket.setTemplateSignature(cursor.getString(cursor.getColumnIndex(TicketColumn.TEMPLATE_SIGNATURE.columnName)));
        ticket.setCertificate(cursor.getString(cursor.getColumnIndex(TicketColumn.CERTIFICATE.columnName)));
        ticket.setAztecContent(cursor.getString(cursor.getColumnIndex(TicketColumn.AZTEC_CONTENT.columnName)));

        return ticket;
    }

    @Override
    protected ContentValues toValues(ContentValues values, Object object)
    {
        // The cast throws ClassCastException for anything that is not a Ticket.
        Ticket ticket = (Ticket) object;

        values.put(TicketColumn.TICKET_ID.columnName, ticket.getTicketId());
        values.put(TicketColumn.PURCHASE_ID.columnName, ticket.getPurchaseId());
        // Ignores ticket.getBackendKey() and writes the key derived from the backend active now,
        // so the stored key always matches the key the query methods filter on.
        values.put(TicketColumn.BACKEND_KEY.columnName, (BackendRegistry.getActiveBackend().isVuBackend() ? new VuIdentifierProvider() : new ActiveBackendKeyProvider()).getBackendKey());
        values.put(TicketColumn.META.columnName, ticket.getMeta());
        values.put(TicketColumn.META_SIGNATURE.columnName, ticket.getMetaSignature());
        values.put(TicketColumn.TEMPLATE.columnName, ticket.getTemplate());
        values.put(TicketColumn.TEMPLATE_SIGNATURE.columnName, ticket.getTemplateSignature());
        values.put(TicketColumn.CERTIFICATE.columnName, ticket.getCertificate());
        values.put(TicketColumn.AZTEC_CONTENT.columnName, ticket.getAztecContent());

        return values;
    }

    /**
     * Get Ticket which matches the specified purchase id.
     *
     * @param purchaseId the purchase id of the ticket
     * @return matching Ticket object or null if none has been found
     */
    public Ticket getByPurchaseId(String purchaseId)
    {
        // Matches only rows of the active backend; the same purchase id under another backend key
        // is not found.
        String query = TicketColumn.PURCHASE_ID.columnName + " = ? AND " + TicketColumn.BACKEND_KEY.columnName + " = ?";
        String[] args = {purchaseId,
                         (BackendRegistry.getActiveBackend().isVuBackend() ? new VuIdentifierProvider() : new ActiveBackendKeyProvider()).getBackendKey()};

        Cursor cursor = null;
        try
        {
            // A null column list selects every column, which fromCursor needs since it reads all
            // nine.
            cursor = this.database.query("ticket", null, query, args, null, null, null);

            // If several rows match, only the first is returned; no ordering is requested, so
            // which one is not fixed.
            if (cursor.moveToFirst())
            {
                return fromCursor(cursor);
            }
        }
        finally
        {
            // Runs on the early return from inside the try as well, so the cursor is closed on
            // every path.
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Delete tickets by the specified purchase ids.<br>
     * Only tickets of the active backend are deleted.
     *
     * @param purchaseIds list of purchase ids
     * @return number of deleted tickets
     */
    public int deleteByPurchaseIds(List<String> purchaseIds)
    {
        // An empty list returns 0 without touching the database; a null list throws
        // NullPointerException here.
        if (purchaseIds.size() <= 0)
        {
            return 0;
        }

        // Argument order must follow the placeholder order built below: backend key first, then
        // the purchase ids. For ids ["a", "b"] the arguments are [key, "a", "b"] against
        // "backend_key = ? AND purchase_id IN (" plus two placeholders.
        List<String> selectionArgs = new ArrayList<>(purchaseIds.size() + 1);
        selectionArgs.add((BackendRegistry.getActiveBackend().isVuBackend() ? new VuIdentifierProvider() : new ActiveBackendKeyProvider()).getBackendKey());
        selectionArgs.addAll(purchaseIds);

        StringBuilder builder = new StringBuilder();
        builder.append(TicketColumn.BACKEND_KEY.columnName)
               .append(" = ?");
        builder.append(" AND ")
               .append(TicketColumn.PURCHASE_ID.columnName)
               .append(" IN (");
        SqlUtils.appendPlaceholders(builder, purchaseIds.size());
        builder.append(")");

        return this.database.delete("ticket", builder.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
    }

    /**
     * Delete tickets whose purchase id has no anonymous entry in the ticket meta table.
     *
     * @return number of deleted tickets
     */
    @Override
    public int deleteOrphanedTickets()
    {
        // Builds "purchase_id NOT IN (SELECT … FROM ticket_meta WHERE <anonymous column>)",
        // keeping tickets whose purchase id has a meta row where that column is true. Unlike the
        // other methods there is no backend key condition, so tickets of every backend are
        // affected.
        StringBuilder sb = new StringBuilder();
        sb.append(TicketColumn.PURCHASE_ID.columnName)
          .append(" NOT IN (SELECT ")
          .append(TicketDao.TicketColumn.PURCHASE_ID)
          .append(" FROM ")
          .append("ticket_meta")
          .append(" WHERE ")
          .append(TicketDao.TicketColumn.ANONYMOUS)
          .append(")");

        return this.database.delete("ticket", sb.toString(), null);
    }

    /**
     * Clear template and template signature of the given tickets.
     *
     * @return number of updated tickets
     */
    public int deleteTemplates(List<BaseTicketMeta> expiredTicketsList) {

        int count = 0;

        // All clearTemplate updates share one transaction, so either all are committed or none.
        database.beginTransaction();

        try
        {
            for (BaseTicketMeta item : expiredTicketsList)
            {
                count += clearTemplate(item.getPurchaseId());
            }
            // Skipped when an exception is thrown, so endTransaction rolls back every update;
            // count still holds the rows updated before the failure and is returned.
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            LogCat.e("TicketPeer", e.getClass().getSimpleName() + " in deleteTemplates(List<BaseTicketMeta>): " + e.getMessage());
        }
        finally
        {
            database.endTransaction();
        }

        return count;
    }


    public int clearTemplate(String purchaseId)
    {
        // A null purchase id updates nothing, so deleteTemplates skips such items without failing
        // the transaction.
        if (purchaseId == null)
        {
            return 0;
        }

        ContentValues values = new ContentValues();
        // Only these two columns are set to NULL; the rest of the row, including aztec content, is
        // kept.
        values.putNull(TicketColumn.TEMPLATE.columnName);
        values.putNull(TicketColumn.TEMPLATE_SIGNATURE.columnName);

        String whereClause = TicketColumn.BACKEND_KEY.columnName + " = ? AND " + TicketColumn.PURCHASE_ID.columnName + " = ?";

        String[] whereArgs = {
            (BackendRegistry.getActiveBackend().isVuBackend() ? new VuIdentifierProvider() : new ActiveBackendKeyProvider()).getBackendKey(),
            purchaseId
        };

        // Returns the number of rows updated, 0 when no ticket of the active backend has this
        // purchase id.
        return database.update("ticket", values, whereClause, whereArgs);
    }

    public void clearAztecContent(String purchaseId)
    {
        ContentValues values = new ContentValues();
        // Aztec content becomes an empty string, not NULL as in clearTemplate, and the update
        // count is not returned.
        values.put(TicketColumn.AZTEC_CONTENT.columnName, "");

        String whereClause = TicketColumn.PURCHASE_ID.columnName + " = ? AND " + TicketColumn.BACKEND_KEY.columnName + " = ?";

        String[] whereArgs = {
                purchaseId,
                (BackendRegistry.getActiveBackend().isVuBackend() ? new VuIdentifierProvider() : new ActiveBackendKeyProvider()).getBackendKey()
        };

        database.update("ticket", values, whereClause, whereArgs);
    }
}
