/*
 * Maps TicketUser objects onto the "ticket_user" table for KeyedDao: the id is the primary key,
 * the personalization map is kept as JSON and the image as a blob. getUser reads one row by id
 * directly, and findUser scans all stored users for one whose personalization contains the given
 * one.
 */
package de.rendavia.mticket.peer.ticketuser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticketuser.TicketUser;
import de.rendavia.mticket.peer.KeyedDao;

import java.util.HashMap;
import java.util.Map;

/**
 * DAO for the "ticket_user" table: the ticket holders kept on this device. The personalization is
 * kept as JSON, with first and last name also in columns of their own for sorting.
 */
public class TicketUserPeer extends KeyedDao<TicketUser, Long> {

    private static final String COL_ID = "_id";
    private static final String COL_FIRST_NAME = "first_name";
    private static final String COL_LAST_NAME = "last_name";
    private static final String COL_PERSONALIZATION = "personalization";
    private static final String COL_IMAGE = "image";

    private static final String[] columns = {COL_ID, COL_FIRST_NAME, COL_LAST_NAME, COL_PERSONALIZATION, COL_IMAGE};

    public TicketUserPeer(Context context, DatabaseProvider databaseProvider) {
        super(context, databaseProvider);
    }

    @Override
    protected String getTableName() {
        return "ticket_user";
    }

    @Override
    protected String getPrimaryKeyColumn() {
        return COL_ID;
    }

    @Override
    protected String[] getAllColumns() {
        return columns;
    }

    @Override
    protected TicketUser createItem(Cursor cursor) {
        HashMap<String, String> personalization = GsonProvider.getGson().fromJson(
                cursor.getString(cursor.getColumnIndex(COL_PERSONALIZATION)), TicketUser.PERSONALIZATION_TYPE);
        return new TicketUser(cursor.getLong(cursor.getColumnIndex(COL_ID)), personalization,
                cursor.getBlob(cursor.getColumnIndex(COL_IMAGE)));
    }

    /**
     * A user with an id of 0 or above replaces the stored user with that id; -1 makes a new user.
     */
    @Override
    protected void addItemValues(ContentValues values, Object item) {
        TicketUser user = (TicketUser) item;
        // Any negative id leaves the _id column out of the values, not only -1.
        if (user.getId() >= 0) {
            values.put(COL_ID, user.getId());
        }
        HashMap<String, String> personalization = user.getPersonalization();
        if (personalization != null) {
            // The map is read with the column names as keys, so only entries under "first_name"
            // and "last_name" fill these columns; a missing entry writes null.
            values.put(COL_FIRST_NAME, personalization.get(COL_FIRST_NAME));
            values.put(COL_LAST_NAME, personalization.get(COL_LAST_NAME));
        }
        // Gson writes a null map as the text "null", so this column is filled even when the name
        // columns are not, and createItem parses it back to a null map.
        values.put(COL_PERSONALIZATION, GsonProvider.getGson().toJson(personalization, TicketUser.PERSONALIZATION_TYPE));
        values.put(COL_IMAGE, user.getImageBytes());
    }

    @Override
    protected String getKeyValue(TicketUser item) {
        // For a user with id -1 this gives "-1", while addItemValues writes no id for that user.
        return String.valueOf(item.getId());
    }

    /**
     * @return the user with the id, or null if there is none
     */
    public TicketUser getUser(long id) {
        // Queries the readable database directly. moveToFirst is false when no row has the id,
        // which gives null, and the cursor is closed either way.
        Cursor cursor = getDatabaseProvider().getReadableDatabase().query(getTableName(), columns,
                COL_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            return cursor.moveToFirst() ? createItem(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Finds the stored user whose personalization holds every value of the given user's.
     *
     * @return the first such user, or null if there is none
     */
    public TicketUser findUser(TicketUser user) {
        for (TicketUser storedUser : queryAll(null, true, null)) {
            Map<String, String> stored = storedUser.getPersonalization();
            // containsAll on entry sets needs every given key with an equal value, and extra keys
            // in the stored map are allowed. Given {first_name=A}, a stored {first_name=A,
            // last_name=B} matches; an empty given map matches the first stored user that has a
            // personalization. Users whose stored map is null are skipped.
            if (stored != null && stored.entrySet().containsAll(user.getPersonalization().entrySet())) {
                return storedUser;
            }
        }
        return null;
    }

}
