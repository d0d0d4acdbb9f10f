/*
 * Adds a user-set order to a stored table. insertRow gives each new row an order one above the
 * current highest. updateOrder rewrites the orders of all the given rows in a single transaction.
 * Subclasses name the order column and say how the highest order is found.
 */
package de.rendavia.mticket.database;

import android.content.ContentValues;

import java.util.List;

/**
 * A store whose rows the user puts in order. New rows go to the end; updateOrder stores a new
 * order.
 *
 * @param <T> the model class of a row
 */
public abstract class DatabaseTable<T> extends BaseStorage<T> {

    public DatabaseTable(DatabaseProvider provider) {
        super(provider);
    }

    protected abstract String getOrderColumn();

    /**
     * The highest order value in use.
     */
    protected abstract int getMaxOrder();

    @Override
    protected long insertRow(ContentValues values) {
        // Every insert goes through here, so a new row always sorts last. For example, with orders
        // 0 to 4 in use the new row gets 5.
        values.put(getOrderColumn(), getMaxOrder() + 1);
        return super.insertRow(values);
    }

    /**
     * Stores the order of the list: each item gets its position as order value.
     */
    public void updateOrder(List<T> items) {
        // All updates share one transaction. If updateRow throws, endTransaction runs without
        // setTransactionSuccessful, so the whole new order is dropped and no half-written order
        // stays behind.
        database.beginTransaction();
        try {
            for (int i = 0; i < items.size(); i++) {
                ContentValues values = new ContentValues();
                // Orders are 0-based list positions, so after this call the rows hold 0 to n-1 and
                // the next insert gets n. An empty list commits with no change.
                values.put(getOrderColumn(), i);
                updateRow(values, getItemKey(items.get(i)));
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

}
