/*
 * Maps Invocation objects onto the seven columns of the "invocation" table for KeyedDao. Writing
 * takes each getter's value, with arguments and result as JSON text, and reading rebuilds an
 * InvocationRecord through its constructor for stored values.
 */
package de.rendavia.mticket.peer.invocation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.peer.KeyedDao;

/**
 * DAO for the "invocation" table, the debug record of the library's API calls. An invocation is
 * identified by its time.
 */
public class InvocationStore extends KeyedDao<Invocation, Long> {

    private static final String COL_TIME = "time";
    private static final String COL_LEVEL = "level";
    private static final String COL_METHOD = "method";
    private static final String COL_STATUS = "status";
    private static final String COL_ARGUMENTS = "arguments";
    private static final String COL_RESULT = "result";
    private static final String COL_ERROR = "error";

    private static final String[] columns = {COL_TIME, COL_LEVEL, COL_METHOD, COL_STATUS, COL_ARGUMENTS,
            COL_RESULT, COL_ERROR};

    public InvocationStore(Context context, DatabaseProvider databaseProvider) {
        super(context, databaseProvider);
    }

    @Override
    protected String getTableName() {
        return "invocation";
    }

    @Override
    protected String getPrimaryKeyColumn() {
        return COL_TIME;
    }

    @Override
    protected String[] getAllColumns() {
        return columns;
    }

    @Override
    protected Invocation createItem(Cursor cursor) {
        // Argument order follows InvocationRecord's restoring constructor: time, level, method,
        // status, arguments, result, error. The stored status is reused rather than derived again.
        return new InvocationRecord(
                cursor.getLong(cursor.getColumnIndex(COL_TIME)),
                cursor.getInt(cursor.getColumnIndex(COL_LEVEL)),
                cursor.getString(cursor.getColumnIndex(COL_METHOD)),
                cursor.getInt(cursor.getColumnIndex(COL_STATUS)),
                cursor.getString(cursor.getColumnIndex(COL_ARGUMENTS)),
                cursor.getString(cursor.getColumnIndex(COL_RESULT)),
                cursor.getString(cursor.getColumnIndex(COL_ERROR)));
    }

    @Override
    protected void addItemValues(ContentValues values, Object item) {
        Invocation invocation = (Invocation) item;
        values.put(COL_TIME, invocation.getTime());
        values.put(COL_LEVEL, invocation.getLevel());
        values.put(COL_METHOD, invocation.getMethodName());
        values.put(COL_STATUS, invocation.getStatus());
        // Written with toString so the restoring constructor can parse it; error stays null for a
        // call that did not throw.
        values.put(COL_ARGUMENTS, invocation.getArguments().toString());
        values.put(COL_RESULT, invocation.getResult().toString());
        values.put(COL_ERROR, invocation.getError());
    }

    @Override
    protected String getKeyValue(Invocation item) {
        // The time as decimal text, matching the long written to the time column; a time of 1234
        // gives "1234".
        return String.valueOf(item.getTime());
    }

}
