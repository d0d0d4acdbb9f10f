/*
 * Maps Resource objects to rows of the "resource" table through the BaseDao hooks, with identifier
 * as primary key and every written row tagged with this peer's backend. A null backend makes the
 * peer read-only: addConstraints refuses writes, appendConstraints adds no filter so queries see
 * rows of all backends, and both hash methods throw. getStoredHash and storeHash keep a hash per
 * backend in the separate resource_hash table, read with a query and written with INSERT OR
 * REPLACE.
 */
package de.rendavia.mticket.peer.resource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.rendavia.mticket.SqlUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.resource.Resource;
import de.rendavia.mticket.peer.BaseDao;

import java.io.File;
import java.util.List;

public class ResourcePeer extends BaseDao {

    /**
     * Projection returned by getAllColumns; it leaves out backend, so items built from it carry no
     * backend value.
     */
    private static final String[] columns = new String[]{"identifier",
            "hash",
            "mimetype",
            "size",
            "url"};

    /**
     * Backend name written into each row and used as the query filter; null turns the peer into a
     * read-only view over all backends.
     */
    private String backend;

    public ResourcePeer(Context context, DatabaseProvider databaseProvider, String backend) {
        super(context, databaseProvider);
        this.backend = backend;
    }

    public static String getTickDirectory(Context context) {
        // Path of a "tick" subdirectory under the app's private files directory, joined with the
        // platform file separator.
        return SqlUtils.join(new StringBuilder().append(context.getFilesDir()), File.separator, "tick");
    }

    @Override
    protected void addConstraints(ContentValues values) {
        // Writes need a backend so the row can be attributed; failing here keeps a null backend
        // out of the table.
        if (backend == null) {
            throw new UnsupportedOperationException("Only queries allowed when backend == null");
        }
        values.put("backend", backend);
    }

    @Override
    protected void addItemValues(ContentValues values, Object item) {
        Resource resource = (Resource) item;

        values.put("identifier", resource.getIdentifier());
        values.put("hash", resource.getHash());
        values.put("mimetype", resource.getMimeType());
        values.put("size", resource.getSize());
        values.put("url", resource.getUrl());
    }

    @Override
    protected String[] appendConstraints(StringBuilder sb) {
        if (backend == null) {
            // No filter and no arguments, so reads with a null backend see the rows of every
            // backend.
            return null;
        }
        // Adds a backend = ? condition to the selection built so far and binds the backend as its
        // only argument.
        appendAnd(sb).append("backend = ?");
        return new String[]{backend};
    }

    @SuppressWarnings("unchecked")
    @Override
    protected String[] appendPrimaryKeyList(StringBuilder sb, List items) {
        // make parameter list
        int size = items.size();
        // One placeholder per item, matched by position to the identifiers array; e.g. two
        // resources give two placeholders bound to {id1, id2}.
        SqlUtils.appendPlaceholders(sb, size);
        String[] identifiers = new String[size];
        for (int i = 0; i < size; ++i) {
            identifiers[i] = ((Resource) items.get(i)).getIdentifier();
        }
        return identifiers;
    }

    @Override
    protected String getPrimaryKeyColumn() {
        return "identifier";
    }

    @Override
    protected String getTableName() {
        return "resource";
    }

    @Override
    protected String[] appendPrimaryKeyValue(StringBuilder stringBuilder, Object item) {
        Resource resource = (Resource) item;
        // A single placeholder bound to the resource's identifier, the primary key column.
        stringBuilder.append("?");
        return new String[]{resource.getIdentifier()};
    }

    @Override
    protected Object createItem(Cursor cursor) {
        // Columns are looked up by name, so the order of the projection does not matter here.
        return new Resource(
                cursor.getString(cursor.getColumnIndex("identifier")),
                cursor.getString(cursor.getColumnIndex("hash")),
                cursor.getString(cursor.getColumnIndex("mimetype")),
                cursor.getInt(cursor.getColumnIndex("size")),
                cursor.getString(cursor.getColumnIndex("url")));
    }

    @Override
    protected String[] getAllColumns() {
        return columns;
    }

    public String getStoredHash() {
        if (backend == null) {
            throw new UnsupportedOperationException("Backend is not set");
        }
        // Starts as null so the finally block closes the cursor only when the query actually
        // returned one.
        Cursor cursor = null;
        try {
            cursor = getDatabaseProvider()
                    .getReadableDatabase()
                    .query("resource_hash",
                            new String[]{"hash"},
                            "backend = ?",
                            new String[]{backend},
                            null, null, null, null);
            // Only the first row is read; null means no hash has been stored for this backend yet.
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void storeHash(String hash) {
        if (backend == null) {
            throw new UnsupportedOperationException("Backend is not set");
        }
        // INSERT OR REPLACE replaces a row that conflicts on a unique constraint of resource_hash
        // and otherwise adds a new one.
        getDatabaseProvider().getWritableDatabase()
                .execSQL("INSERT OR REPLACE INTO resource_hash (backend, hash) VALUES (?, ?);", new String[]{backend, hash});
    }
}
