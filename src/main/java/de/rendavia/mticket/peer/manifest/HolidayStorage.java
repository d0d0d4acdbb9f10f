/*
 * Persists holiday dates through the shared BaseStorage hooks, one row per Date. Each date is
 * stored as its epoch-millisecond value and rebuilt as a Date from that number on read.
 */
package de.rendavia.mticket.peer.manifest;

import android.content.ContentValues;
import android.database.Cursor;

import de.rendavia.mticket.database.BaseStorage;
import de.rendavia.mticket.database.DatabaseProvider;

import java.util.Date;

public class HolidayStorage extends BaseStorage {

    public enum HolidayColumn {

        HOLIDAYS("holidays");

        public String columnName;

        HolidayColumn(String columnName) {
            this.columnName = columnName;
        }

    }

    public HolidayStorage(DatabaseProvider provider) {
        super(provider);
    }

    @Override
    protected String getTableName() {
        return "holidays";
    }

    @Override
    protected ContentValues toValues(ContentValues values, Object value) {
        // The value must be a Date. Any other type fails the cast with a ClassCastException, and a
        // null value fails on getTime.
        Date holiday = (Date) value;
        values.put(HolidayColumn.HOLIDAYS.columnName, holiday.getTime());
        return values;
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        long time = cursor.getLong(cursor.getColumnIndex(HolidayColumn.HOLIDAYS.columnName));
        return new Date(time);
    }

    @Override
    protected String getIdColumn() {
        return "holidays_id";
    }

}
