/*
 * Stores semester records in the semester table, keyed by semester_id. Each record holds a name, a
 * numeric type, and begin and end values kept as longs. toValues and fromCursor map entries to and
 * from rows. findBySemesterType lists the semesters of one type, or all of them.
 */
package de.rendavia.mticket.peer.manifest;

import android.content.ContentValues;
import android.database.Cursor;

import de.rendavia.mticket.database.BaseStorage;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.manifest.SemesterEntry;

import java.util.ArrayList;
import java.util.List;

public class SemesterStorage extends BaseStorage {

    public enum SemesterColumn {

        NAME("name"),
        SEMESTER_TYPE("semester_type"),
        BEGIN("begin"),
        END("end");

        public String columnName;

        SemesterColumn(String columnName) {
            this.columnName = columnName;
        }

    }

    public SemesterStorage(DatabaseProvider provider) {
        super(provider);
    }

    @Override
    protected String getTableName() {
        return "semester";
    }

    @Override
    protected ContentValues toValues(ContentValues values, Object value) {
        SemesterEntry entry = (SemesterEntry) value;
        values.put(SemesterColumn.NAME.columnName, entry.getName());
        values.put(SemesterColumn.SEMESTER_TYPE.columnName, entry.getSemesterType());
        values.put(SemesterColumn.BEGIN.columnName, entry.getBegin());
        values.put(SemesterColumn.END.columnName, entry.getEnd());
        // A negative id is left out of the values. Only entries with an id of zero or more write
        // semester_id.
        if (entry.getSemesterId() >= 0) {
            values.put("semester_id", entry.getSemesterId());
        }
        return values;
    }

    @Override
    protected SemesterEntry fromCursor(Cursor cursor) {
        SemesterEntry entry = new SemesterEntry();
        entry.setSemesterId(cursor.getInt(cursor.getColumnIndex("semester_id")));
        entry.setSemesterType(cursor.getInt(cursor.getColumnIndex(SemesterColumn.SEMESTER_TYPE.columnName)));
        entry.setName(cursor.getString(cursor.getColumnIndex(SemesterColumn.NAME.columnName)));
        entry.setBegin(cursor.getLong(cursor.getColumnIndex(SemesterColumn.BEGIN.columnName)));
        entry.setEnd(cursor.getLong(cursor.getColumnIndex(SemesterColumn.END.columnName)));
        return entry;
    }

    /**
     * A semesterType of 0 applies no filter: the null selection and parameters return every row.
     * Any other value restricts the result to that type.
     */
    public List<SemesterEntry> findBySemesterType(int semesterType) {
        // The cursor stays null if the query throws, which is why the finally block checks it
        // before closing.
        Cursor cursor = null;
        String where = null;
        String[] whereParams = null;
        if (semesterType != 0) {
            where = SemesterColumn.SEMESTER_TYPE + " = ?";
            whereParams = new String[]{String.valueOf(semesterType)};
        }
        try {
            cursor = database.query(getTableName(), null, where, whereParams, null, null, null);
            // The list is empty when no row matches.
            List<SemesterEntry> entries = new ArrayList<SemesterEntry>();
            while (cursor.moveToNext()) {
                entries.add(fromCursor(cursor));
            }
            return entries;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected String getIdColumn() {
        return "semester_id";
    }

}
