/*
 * Gives each table's DAO shared SQL for reading, inserting, deleting and replacing rows.
 * Subclasses supply the table's name, columns and row conversion, and they build the key and
 * constraint parts of WHERE clauses, returning the arguments for any placeholders they append. The
 * base joins those argument arrays in the order their placeholders appear, and it runs writes that
 * span several rows in one transaction.
 */
package de.rendavia.mticket.peer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.rendavia.mticket.database.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the data access objects of one table. A DAO names its table, key and columns, converts
 * between item and row, and may add constraints (like the backend a row belongs to) that are
 * written into every row and, where asked for, added to every selection.
 *
 * @param <T> the item class of a row
 * @param <K> the type of the key values
 */
public abstract class BaseDao<T, K> {

    private final Context context;
    private final DatabaseProvider databaseProvider;

    public BaseDao(Context context, DatabaseProvider databaseProvider) {
        this.context = context;
        this.databaseProvider = databaseProvider;
    }

    public Context getContext() {
        return context;
    }

    public DatabaseProvider getDatabaseProvider() {
        return databaseProvider;
    }

    protected abstract String getTableName();

    protected abstract String getPrimaryKeyColumn();

    /**
     * The columns read for createItem.
     */
    protected abstract String[] getAllColumns();

    /**
     * Called once per row with the cursor moved to that row; it reads the columns named by
     * getAllColumns.
     */
    protected abstract T createItem(Cursor cursor);

    /**
     * Puts the item's own columns. insert calls it before addConstraints, so a constraint column
     * of the same name replaces the value put here.
     */
    protected abstract void addItemValues(ContentValues values, Object item);

    /**
     * Puts the constraint columns into values.
     */
    protected abstract void addConstraints(ContentValues values);

    /**
     * Appends the constraints to a selection.
     *
     * @return the arguments of the appended placeholders, or null for none
     */
    protected abstract String[] appendConstraints(StringBuilder sb);

    /**
     * Appends the item's key value, or a placeholder for it.
     *
     * @return the arguments of the appended placeholders, or null for none
     */
    protected abstract String[] appendPrimaryKeyValue(StringBuilder sb, Object item);

    /**
     * Appends the comma separated key values of the items, or placeholders for them. The list is
     * not empty.
     *
     * @return the arguments of the appended placeholders, or null for none
     */
    protected abstract String[] appendPrimaryKeyList(StringBuilder sb, List<T> items);

    /**
     * Appends " AND " unless the selection is still empty.
     */
    protected static StringBuilder appendAnd(StringBuilder sb) {
        // Constraint appenders call this before their condition, so "(x = 1)" becomes "(x = 1) AND
        // " followed by the constraint, while an empty selection gets the constraint alone.
        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        return sb;
    }

    /**
     * @param selection   a condition without placeholders, or null for all rows
     * @param constrained whether the constraints narrow the selection
     * @param orderBy     the ORDER BY clause, or null
     */
    public List<T> queryAll(String selection, boolean constrained, String orderBy) {
        StringBuilder sb = new StringBuilder();
        if (selection != null) {
            // The parentheses keep an OR inside the caller's selection from binding to the
            // constraints appended after it.
            sb.append('(').append(selection).append(')');
        }
        // With constrained false, the caller's selection has no placeholders, so no arguments are
        // passed.
        String[] args = constrained ? appendConstraints(sb) : null;
        List<T> items = new ArrayList<>();
        // An empty builder passes null as the selection, which reads every row.
        Cursor cursor = databaseProvider.getReadableDatabase().query(getTableName(), getAllColumns(),
                sb.length() > 0 ? sb.toString() : null, args, null, null, orderBy);
        // The cursor is closed in finally, also when createItem throws.
        try {
            while (cursor.moveToNext()) {
                items.add(createItem(cursor));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * Inserts the item with the constraints; a row with the same key is replaced.
     *
     * @return the row id
     */
    public long insert(T item) {
        ContentValues values = new ContentValues();
        addItemValues(values, item);
        // The constraints are added after the item's values, so every inserted row carries them.
        addConstraints(values);
        // CONFLICT_REPLACE deletes the row that clashes on a unique column and inserts this one;
        // the return value is -1 on failure.
        return databaseProvider.getWritableDatabase()
                .insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Inserts all items in one transaction.
     */
    public void insertAll(List<T> items) {
        SQLiteDatabase database = databaseProvider.getWritableDatabase();
        database.beginTransaction();
        try {
            for (T item : items) {
                insert(item);
            }
            // Reached only when every insert returned without throwing; otherwise endTransaction
            // rolls back all of the inserts.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes the item's row within the constraints.
     *
     * @return the number of deleted rows
     */
    public int delete(T item) {
        StringBuilder sb = new StringBuilder(getPrimaryKeyColumn()).append(" = ");
        // The key arguments come first because the key placeholder comes before the constraints in
        // the clause. With KeyedDao this appends "?" and returns the item's key, giving "key = ?"
        // with one argument.
        String[] keyArgs = appendPrimaryKeyValue(sb, item);
        String[] constraintArgs = appendConstraints(sb);
        return databaseProvider.getWritableDatabase()
                .delete(getTableName(), sb.toString(), join(keyArgs, constraintArgs));
    }

    /**
     * @param selection   a condition without placeholders, or null for all rows
     * @param constrained whether only the rows within the constraints are deleted
     * @return the number of deleted rows
     */
    public int deleteAll(String selection, boolean constrained) {
        StringBuilder sb = new StringBuilder();
        if (selection != null) {
            sb.append('(').append(selection).append(')');
        }
        String[] args = constrained ? appendConstraints(sb) : null;
        return databaseProvider.getWritableDatabase()
                .delete(getTableName(), sb.length() > 0 ? sb.toString() : "1", args);
    }

    /**
     * Makes the stored rows within the constraints the given items: rows of other items are
     * deleted, the items are inserted or replaced. All in one transaction.
     */
    public void replaceList(List<T> items) {
        SQLiteDatabase database = databaseProvider.getWritableDatabase();
        database.beginTransaction();
        try {
            // An empty list has no keys to exclude, so all rows within the constraints are deleted
            // instead.
            if (items.isEmpty()) {
                deleteAll(null, true);
            } else {
                // Example with keys a and b: "key NOT IN (" with two placeholders, then ")" and
                // the constraints; the arguments are ["a","b"] followed by the constraint
                // arguments.
                StringBuilder sb = new StringBuilder(getPrimaryKeyColumn()).append(" NOT IN (");
                String[] keyArgs = appendPrimaryKeyList(sb, items);
                sb.append(')');
                String[] constraintArgs = appendConstraints(sb);
                database.delete(getTableName(), sb.toString(), join(keyArgs, constraintArgs));
                // Rows of kept items are replaced by insert, so their stored values are brought up
                // to date too.
                for (T item : items) {
                    insert(item);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Example: ["a","b"] and ["7"] give ["a","b","7"]. When either side is null, the other is
     * returned as it is, which may itself be null.
     */
    private static String[] join(String[] first, String[] second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        String[] args = new String[first.length + second.length];
        System.arraycopy(first, 0, args, 0, first.length);
        System.arraycopy(second, 0, args, first.length, second.length);
        return args;
    }

}
