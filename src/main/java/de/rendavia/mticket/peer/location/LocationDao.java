/*
 * Maps PlaceLocation objects onto the "location" table for KeyedDao, one column per field plus a
 * time column. Writing stamps the row with Clock's current time instead of the place's own
 * timestamp. Reading rebuilds the place and sets its timestamp from that column, so a read place's
 * timestamp is when it was last written.
 */
package de.rendavia.mticket.peer.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.location.PlaceLocation;
import de.rendavia.mticket.peer.KeyedDao;

/**
 * DAO for the "location" table: the places the user picked, keyed by their complete name. Storing
 * a place again refreshes its time, the time of its last use.
 */
public class LocationDao extends KeyedDao<PlaceLocation, String> {

    private static final String COL_ID = "location_id";
    private static final String COL_TYPE = "type";
    private static final String COL_NAME = "name";
    private static final String COL_REGION = "region";
    private static final String COL_COMPLETE_NAME = "complete_name";
    private static final String COL_LAT = "lat";
    private static final String COL_LON = "lon";
    private static final String COL_TIME = "time";

    private static final String[] columns = {COL_ID, COL_TYPE, COL_NAME, COL_REGION, COL_COMPLETE_NAME,
            COL_LAT, COL_LON, COL_TIME};

    public LocationDao(Context context, DatabaseProvider databaseProvider) {
        super(context, databaseProvider);
    }

    @Override
    protected String getTableName() {
        return "location";
    }

    @Override
    protected String getPrimaryKeyColumn() {
        // Places with the same complete name share one row even when their ids differ.
        return COL_COMPLETE_NAME;
    }

    @Override
    protected String[] getAllColumns() {
        return columns;
    }

    @Override
    protected PlaceLocation createItem(Cursor cursor) {
        // The constructor takes type before id, unlike the order of the columns array; lat and lon
        // are read as floats.
        PlaceLocation location = new PlaceLocation(
                cursor.getInt(cursor.getColumnIndex(COL_TYPE)),
                cursor.getString(cursor.getColumnIndex(COL_ID)),
                cursor.getString(cursor.getColumnIndex(COL_NAME)),
                cursor.getString(cursor.getColumnIndex(COL_REGION)),
                cursor.getString(cursor.getColumnIndex(COL_COMPLETE_NAME)),
                cursor.getFloat(cursor.getColumnIndex(COL_LAT)),
                cursor.getFloat(cursor.getColumnIndex(COL_LON)));
        location.setTimestamp(cursor.getLong(cursor.getColumnIndex(COL_TIME)));
        return location;
    }

    @Override
    protected void addItemValues(ContentValues values, Object item) {
        PlaceLocation location = (PlaceLocation) item;
        values.put(COL_ID, location.getId());
        values.put(COL_TYPE, location.getType());
        values.put(COL_NAME, location.getName());
        values.put(COL_REGION, location.getRegion());
        values.put(COL_COMPLETE_NAME, location.getCompleteName());
        values.put(COL_LAT, location.getLat());
        values.put(COL_LON, location.getLon());
        // The place's own timestamp is not written, so storing a place read earlier still moves
        // its time to now.
        values.put(COL_TIME, Clock.now());
    }

    @Override
    protected String getKeyValue(PlaceLocation item) {
        // Must match the value addItemValues writes to complete_name.
        return item.getCompleteName();
    }

}
