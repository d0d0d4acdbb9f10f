/*
 * Stores the customer's credit items for one backend through KeyedDao. Each item is written as its
 * Gson JSON into the "credit" column, which is also the primary key, so the stored text and the
 * key are the same string. The backend given to the constructor is added to every written row and
 * to every query condition, so one instance only sees its own backend's rows.
 */
package de.rendavia.mticket.peer.credit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.credit.CreditItem;
import de.rendavia.mticket.peer.KeyedDao;

/**
 * DAO for the "credit" table: the customer's credits of one backend, each kept as its JSON, which
 * also serves as its key.
 */
public class CreditDao extends KeyedDao<CreditItem, String> {

    private static final String COL_CREDIT = "credit";
    private static final String COL_BACKEND = "backend";

    private final String backend;

    public CreditDao(Context context, DatabaseProvider databaseProvider, String backend) {
        super(context, databaseProvider);
        this.backend = backend;
    }

    @Override
    protected String getTableName() {
        return "credit";
    }

    @Override
    protected String getPrimaryKeyColumn() {
        return COL_CREDIT;
    }

    @Override
    protected String[] getAllColumns() {
        return new String[]{COL_CREDIT};
    }

    @Override
    protected CreditItem createItem(Cursor cursor) {
        return GsonProvider.getGson().fromJson(cursor.getString(cursor.getColumnIndex(COL_CREDIT)), CreditItem.class);
    }

    @Override
    protected void addItemValues(ContentValues values, Object item) {
        values.put(COL_CREDIT, GsonProvider.getGson().toJson(item));
    }

    @Override
    protected void addConstraints(ContentValues values) {
        values.put(COL_BACKEND, backend);
    }

    /**
     * Returns the arguments for the placeholders just appended, in the same order: here one
     * placeholder, bound to this instance's backend.
     */
    @Override
    protected String[] appendConstraints(StringBuilder sb) {
        appendAnd(sb).append(COL_BACKEND).append(" = ?");
        return new String[]{backend};
    }

    /**
     * Matches the text that addItemValues writes into the key column, so any change to an item's
     * fields gives a different key.
     */
    @Override
    protected String getKeyValue(CreditItem item) {
        return GsonProvider.getGson().toJson(item);
    }

}
