/*
 * Persists storage items in the SQLite table "storage", one row per storage name and key,
 * identified by the composed storage_name_and_key column. Reads turn rows into StorageItem objects
 * with formatted timestamps: getStorage gathers all rows of one name, getStorageItem a single row
 * by name and key. saveAll runs all saves in one transaction; insertRow tries a plain insert and
 * on a duplicate key falls back to updateRow, which overwrites only if the incoming updated_at is
 * not older than the stored one.
 */
package de.rendavia.mticket.peer.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import de.rendavia.mticket.SqlUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.BaseStorage;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.storage.Storage;
import de.rendavia.mticket.model.storage.StorageItem;

import java.util.ArrayList;
import java.util.List;

public class StoragePeer extends BaseStorage {

    public StoragePeer(DatabaseProvider databaseProvider) {
        super(databaseProvider);
    }

    @Override
    protected String getTableName() {
        return "storage";
    }

    @Override
    protected String getIdColumn() {
        return Column.ID.columnName;
    }

    @Override
    protected ContentValues toValues(ContentValues values, Object object) {
        StorageRow row = (StorageRow) object;

        values.put(Column.ID.columnName, row.nameAndKey);
        values.put(Column.STORAGE_NAME.columnName, row.name);
        values.put(Column.STORAGE_KEY.columnName, row.key);
        values.put(Column.STORAGE_VALUE.columnName, row.value);
        values.put(Column.STORAGE_UPDATED_AT.columnName, row.updatedAt);

        return values;
    }

    @Override
    protected StorageRow fromCursor(Cursor cursor) {

        // Only name, key, value and updated_at are read; the four-argument StorageRow constructor
        // rebuilds nameAndKey from name and key.
        String name = cursor.getString(cursor.getColumnIndex(Column.STORAGE_NAME.columnName));
        String key = cursor.getString(cursor.getColumnIndex(Column.STORAGE_KEY.columnName));
        String value = cursor.getString(cursor.getColumnIndex(Column.STORAGE_VALUE.columnName));
        long updatedAt = cursor.getLong(cursor.getColumnIndex(Column.STORAGE_UPDATED_AT.columnName));

        return new StorageRow(name, key, value, updatedAt);
    }

    public Storage getStorage(String name) {

        // Starts empty so a name without rows yields an empty Storage rather than null.
        Storage storage = new Storage(name, new ArrayList<StorageItem>());

        String selection = SqlUtils.join(new StringBuilder(), Column.STORAGE_NAME.columnName, " IN  (?)");

        Cursor cursor = database.query("storage",
                null,
                selection,
                new String[]{name},
                null, null, null);

        try {
            if(cursor.moveToFirst()) {
                do {
                    StorageRow row = fromCursor(cursor);

                    List<StorageItem>  items = new ArrayList<>();
                    // Each row becomes one item, its updated_at formatted back into the yyyy-MM-dd
                    // HH:mm:ss text form.
                    items.add(new StorageItem(row.key, row.value, StorageUtil.formatDate(row.updatedAt)));
                    Storage s = new Storage(row.name, items);
                    storage.getStorageItems().addAll(s.getStorageItems());

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return storage;
    }


    public StorageItem getStorageItem(String storageName, String key) {

        // Both conditions use single-placeholder IN, so the arguments bind in order: storageName
        // first, then key.
        String selection = SqlUtils.join(new StringBuilder().append(Column.STORAGE_NAME.columnName).append(" IN  (?) AND ")
                , Column.STORAGE_KEY.columnName
                , " IN (?)");

        Cursor cursor = database.query("storage",
                null,
                selection,
                new String[]{storageName, key},
                null, null, null);

        try {
            if(cursor.moveToFirst()) {
                List<StorageItem> items = new ArrayList<>();
                do {
                    StorageRow row = fromCursor(cursor);
                    items.add(row.toStorageItem());
                } while (cursor.moveToNext());

                // Only the first matching row is returned; null below means no row exists for this
                // name and key.
                return items.get(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    public List<Long> saveAll(List<StorageRow> rows) {
        List<Long> ids = new ArrayList<>();

        if (rows.size() > 0) {
            database.beginTransaction();
            try {
                for (StorageRow row : rows) {
                    ids.add(save(row));
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                LogCat.e("StoragePeer", e.getClass().getSimpleName() + " in " + "save(List<T>): " + e.getMessage());
            } finally {
                database.endTransaction();
            }
        }
        return ids;
    }

    @Override
    protected long insertRow(ContentValues values) {
        long rowId = -1;
        try {
            // CONFLICT_ABORT makes a duplicate key raise SQLiteConstraintException, which leads
            // into the update path below.
            rowId = database.insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_ABORT);
        } catch(SQLiteConstraintException e) {
            // nameAndKey unique constraint violated

            if(!values.getAsString(Column.ID.columnName).equals("")) {
                // The result here is updateRow's count of changed rows, not a row id; -1 remains
                // when no update is tried.
                rowId = updateRow(values, values.getAsString(Column.ID.columnName));
            }
        }

        return rowId;
    }


    @Override
    protected int updateRow(ContentValues values, String nameAndKey) {
        // The id moves from the values into the WHERE clause, so the key column itself is never
        // rewritten.
        values.remove(Column.ID.columnName);

        StringBuilder builder = new StringBuilder(Column.ID.columnName).append(" = ? AND ");
        // Only a row whose stored updated_at is not newer than the incoming one is overwritten;
        // e.g. stored 1000 with incoming 900 matches nothing and returns 0, while incoming 1000 or
        // 1200 updates the row.
        String selection = SqlUtils.join(builder, Column.STORAGE_UPDATED_AT.columnName, " <= ?");
        return database.updateWithOnConflict(getTableName(), values, selection,
                new String[] {nameAndKey, String.valueOf(values.get(Column.STORAGE_UPDATED_AT.columnName))}, SQLiteDatabase.CONFLICT_ABORT);
    }


    /**
     * Column names of the storage table; ID is the composed name-and-key column used as the row
     * identifier.
     */
    public enum Column {
        ID("storage_name_and_key"),
        STORAGE_NAME("name"),
        STORAGE_KEY("key"),
        STORAGE_VALUE("value"),
        STORAGE_UPDATED_AT("updated_at");

        public String columnName;

        Column(String columnName) {
            this.columnName = columnName;
        }
    }
}
