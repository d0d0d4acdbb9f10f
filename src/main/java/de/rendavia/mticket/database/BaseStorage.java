/*
 * Generic table store. Each subclass supplies the table name, the key column and the mapping
 * between an object and ContentValues or a cursor row. The base builds every write from toValues
 * and every read from fromCursor. The key of an item is found by running toValues and reading the
 * id column back, so toValues must always fill that column.
 */
package de.rendavia.mticket.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the stores that keep one model class in one table. A store names its table and key
 * column and converts between a model object and a row; inserting, saving, updating, reading
 * and deleting are done here.
 *
 * @param <T> the model class of a row
 */
public abstract class BaseStorage<T> {

    protected final DatabaseProvider provider;
    protected final SQLiteDatabase database;

    public BaseStorage(DatabaseProvider provider) {
        this.provider = provider;
        // getWritableDatabase opens or creates the file, so building a store can run the schema
        // creation and block the calling thread.
        this.database = provider.getWritableDatabase();
    }

    protected abstract String getTableName();

    /**
     * The column that identifies a row.
     */
    protected abstract String getIdColumn();

    /**
     * Puts the columns of the object into values and returns values.
     */
    protected abstract ContentValues toValues(ContentValues values, Object value);

    /**
     * Builds the object of the cursor's current row.
     */
    protected abstract T fromCursor(Cursor cursor);

    /**
     * The key of the item as stored in the id column.
     */
    protected String getItemKey(Object item) {
        // The key comes from a full toValues conversion, read back as a string; if toValues leaves
        // the id column out, the key is null.
        return toValues(new ContentValues(), item).getAsString(getIdColumn());
    }

    /**
     * Writes one row. A row with the same key or unique columns is replaced.
     *
     * @return the row id
     * @throws android.database.SQLException if the row can't be written
     */
    protected long insertRow(ContentValues values) {
        // CONFLICT_REPLACE deletes a row that collides on the primary key or a UNIQUE constraint
        // and then inserts the new one. Unless values carry the id column, the replacement gets a
        // new row id.
        return database.insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Updates the row with the given key.
     *
     * @return the number of changed rows
     */
    protected int updateRow(ContentValues values, String id) {
        return database.update(getTableName(), values, getIdColumn() + " = ?", new String[]{id});
    }

    /**
     * Inserts the item, replacing a stored row with the same key.
     *
     * @return the row id
     */
    public long insert(T item) {
        return insertRow(toValues(new ContentValues(), item));
    }

    /**
     * Inserts all items in one transaction: either all are stored or none.
     */
    public void insertAll(List<T> items) {
        // One transaction makes all rows land together and also saves a separate commit per row.
        database.beginTransaction();
        try {
            for (T item : items) {
                insert(item);
            }
            // If an insert throws, this line is skipped, and endTransaction rolls everything back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Stores the item like insert does; a store may turn it into an update of the stored row
     * instead.
     *
     * @return the row id or the number of changed rows, or -1 if nothing was written
     */
    public long save(T item) {
        long result = insertRow(toValues(new ContentValues(), item));
        // insertWithOnConflict reports failure as -1; a result of 0 is folded into -1 as well.
        return result > 0 ? result : -1;
    }

    /**
     * Writes the item's columns into the row with its key.
     *
     * @return the number of changed rows
     */
    public int update(T item) {
        return updateRow(toValues(new ContentValues(), item), getItemKey(item));
    }

    /**
     * @return the number of deleted rows
     */
    public int delete(T item) {
        return database.delete(getTableName(), getIdColumn() + " = ?", new String[]{getItemKey(item)});
    }

    /**
     * @return the number of deleted rows
     */
    public int deleteAll() {
        // The where clause "1" deletes every row and makes SQLite report the number of deleted
        // rows.
        return database.delete(getTableName(), "1", null);
    }

    /**
     * Deletes the rows nothing refers to any more. A table without such a rule of its own is
     * refilled as a whole, so here every row goes; TicketPeer keeps the tickets of anonymous
     * purchases.
     *
     * @return the number of deleted rows
     */
    public int deleteOrphanedTickets() {
        return deleteAll();
    }

    /**
     * All rows, in the order they were stored.
     */
    public List<T> findAll() {
        List<T> items = new ArrayList<>();
        Cursor cursor = database.query(getTableName(), null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                items.add(fromCursor(cursor));
            }
        } finally {
            // The cursor is closed in finally, so a failing fromCursor does not leave it open.
            cursor.close();
        }
        return items;
    }

}
