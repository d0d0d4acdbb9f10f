/*
 * Maps favorite items to rows of the "favorite" table and back, filling the hooks of the
 * DatabaseTable base class: table name, id and order columns, item key, highest order value and
 * the row conversion. toValues and fromCursor are the two halves of that conversion. The next
 * action is stored as Gson JSON, and fromCursor parses both it and the product identifier column
 * with Gson. Each query here except getById filters on the key of the backend that BackendRegistry
 * reports as active at call time, so each backend sees only its own favorites. After a change,
 * callers can announce it with sendChangeBroadcast, which sends changeAction as a local broadcast.
 */
package de.rendavia.mticket.peer.product;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.database.DatabaseTable;
import de.rendavia.mticket.model.product.FavoriteItem;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.ticket.action.TicketAction;

import java.util.ArrayList;

public class FavoriteDao extends DatabaseTable {

    /**
     * Broadcast action built from the class name, giving
     * "de.rendavia.mticket.peer.product.FavoriteDao.CHANGE".
     */
    public static final String changeAction = FavoriteDao.class.getName() + ".CHANGE";

    /**
     * Shared by toValues, fromCursor and getIdColumn, so the base class and this class agree on
     * the id column.
     */
    public static final String idColumn = FavoriteColumn.FAVORITE_ID.columnName;

    public FavoriteDao(DatabaseProvider databaseProvider) {
        super(databaseProvider);
    }

    @Override
    protected String getTableName() {
        return "favorite";
    }

    @Override
    protected String getOrderColumn() {
        return FavoriteColumn.FAVORITE_ORDER.columnName;
    }

    /**
     * The item's id as a string; a null item maps to "-1".
     */
    @Override
    protected String getItemKey(Object item) {
        FavoriteItem favoriteItem = (FavoriteItem) item;
        return favoriteItem != null ? String.valueOf(favoriteItem.getId()) : "-1";
    }

    /**
     * Highest favorite order among the active backend's favorites only, so order values are
     * numbered per backend. The method falls through to -1 only when the cursor has no first row.
     */
    @Override
    protected int getMaxOrder() {
        String sql = "SELECT MAX(" + FavoriteColumn.FAVORITE_ORDER.columnName + ") AS max_order FROM favorite WHERE " +
                FavoriteColumn.BACKEND_KEY.columnName + " = ?";

        // The cursor is closed in finally so it is released even when the query or read throws.
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[]{BackendRegistry.getActiveBackend().getKey()});
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("max_order"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Deletes the active backend's favorites whose product identifier matches no stored product.
     *
     * @return the row count of the statement's cursor
     */
    public int deleteOrphans() {
        // Matches only the active backend's rows whose identifier text appears nowhere in
        // product.product_identifier and whose next action type differs from the bound value.
        String sql = "DELETE FROM favorite" +
                " WHERE " +
                FavoriteColumn.BACKEND_KEY.columnName +
                " = ? AND " +
                FavoriteColumn.FAVORITE_PRODUCT_IDENTIFIER.columnName +
                " NOT IN (SELECT product_identifier FROM product)" +

                // Favorites with next action PRODUCT_EXTERNAL_CREATE_FAVORITE are kept
                " AND " + FavoriteColumn.NEXT_ACTION_TYPE.columnName + " != ?";

        Cursor cursor = null;
        try {
            // Bind arguments follow placeholder order: the backend key fills the first ?, the
            // action name fills the second.
            cursor = database.rawQuery(sql, new String[]{BackendRegistry.getActiveBackend().getKey(), "PRODUCT_EXTERNAL_CREATE_FAVORITE"});
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected ContentValues toValues(ContentValues cv, Object o) {
        FavoriteItem item = (FavoriteItem) o;
        // A negative id leaves the id column out of the values entirely; only ids of zero or more
        // are written.
        if(item.getId() >= 0) {
            cv.put(idColumn, item.getId());
        }
        cv.put(FavoriteColumn.BACKEND_KEY.columnName, item.getBackendKey());
        cv.put(FavoriteColumn.FAVORITE_NAME.columnName, item.getName());
        // Written with toDisplayString, into the same column that fromCursor later parses with
        // Gson as a ProductIdentifier.
        cv.put(FavoriteColumn.FAVORITE_PRODUCT_IDENTIFIER.columnName, item.getProductIdentifier().toDisplayString());
        cv.put(FavoriteColumn.PRODUCT_REF.columnName, item.getProductRef());
        cv.put(FavoriteColumn.PRODUCT_PATH.columnName, item.getProductPath());
        cv.put(FavoriteColumn.FAVORITE_FIELD_VALUES.columnName, item.getFieldValues());

        cv.put(FavoriteColumn.FAVORITE_FIELD_SUMMARY.columnName, item.getFieldSummary());

        // Without a next action the type column gets NULL, and Gson writes the JSON text null,
        // which fromCursor parses back to a null action.
        String actionType = null;
        if (item.getNextAction() != null) {
            actionType = item.getNextAction().getAction();
        }
        // The action type sits in its own column so SQL, such as the filter in deleteOrphans, can
        // test it without parsing the JSON.
        cv.put(FavoriteColumn.NEXT_ACTION_TYPE.columnName, actionType);
        cv.put(FavoriteColumn.NEXT_ACTION.columnName, GsonProvider.getGson().toJson(item.getNextAction()));

        return cv;
    }

    @Override
    protected FavoriteItem fromCursor(Cursor cursor) {
        FavoriteItem item = new FavoriteItem();

        // The cursor must contain every column read here; getAll and getById query with a null
        // column list, which selects all columns.
        item.setId(cursor.getInt(cursor.getColumnIndex(idColumn)));
        item.setBackendKey(cursor.getString(cursor.getColumnIndex(FavoriteColumn.BACKEND_KEY.columnName)));
        item.setName(cursor.getString(cursor.getColumnIndex(FavoriteColumn.FAVORITE_NAME.columnName)));

        String identifierJson = cursor.getString(cursor.getColumnIndex(FavoriteColumn.FAVORITE_PRODUCT_IDENTIFIER.columnName));
        item.setProductIdentifier(GsonProvider.getGson().fromJson(identifierJson, ProductIdentifier.class));

        item.setProductRef(cursor.getString(cursor.getColumnIndex(FavoriteColumn.PRODUCT_REF.columnName)));
        item.setProductPath(cursor.getString(cursor.getColumnIndex(FavoriteColumn.PRODUCT_PATH.columnName)));
        item.setFieldValues(cursor.getString(cursor.getColumnIndex(FavoriteColumn.FAVORITE_FIELD_VALUES.columnName)));
        item.setFieldSummary(cursor.getString(cursor.getColumnIndex(FavoriteColumn.FAVORITE_FIELD_SUMMARY.columnName)));
        String actionJson = cursor.getString(cursor.getColumnIndex(FavoriteColumn.NEXT_ACTION.columnName));
        item.setNextAction(GsonProvider.getGson().fromJson(actionJson, TicketAction.class));

        return item;
    }

    @Override
    protected String getIdColumn() {
        return idColumn;
    }

    /**
     * True when at least one active-backend favorite has exactly this name. Only the id column is
     * fetched because just the existence of a row matters.
     */
    public boolean existsByName(String name) {
        String[] columns = new String[]{idColumn};
        String selection = FavoriteColumn.FAVORITE_NAME.columnName + " = ? AND " + FavoriteColumn.BACKEND_KEY.columnName + " = ?";
        String[] selectionArgs = new String[]{name, BackendRegistry.getActiveBackend().getKey()};

        Cursor cursor = null;
        try {
            cursor = database.query("favorite", columns, selection, selectionArgs, null, null, null);
            return cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * All favorites of the active backend, ascending by favorite order; an empty list when there
     * are none.
     */
    public ArrayList<FavoriteItem> getAll() {
        String selection = FavoriteColumn.BACKEND_KEY.columnName + " = ?";
        String[] selectionArgs = new String[]{BackendRegistry.getActiveBackend().getKey()};
        String orderBy = FavoriteColumn.FAVORITE_ORDER.columnName + " ASC";

        Cursor cursor = null;
        try {
            cursor = database.query("favorite", null, selection, selectionArgs, null, null, orderBy);
            ArrayList<FavoriteItem> favoriteItems = new ArrayList<>();
            while (cursor.moveToNext()) {
                favoriteItems.add(fromCursor(cursor));
            }
            return favoriteItems;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public FavoriteItem getById(long id) {
        Cursor cursor = null;
        try {
            // The numeric id is concatenated into the selection; this lookup is not limited to the
            // active backend, and the limit "1" returns at most one row, or null when none match.
            String sql = FavoriteColumn.FAVORITE_ID.columnName + " == " + id;
            cursor = database.query("favorite", null, sql, null, null, null, null, "1");
            if (cursor.moveToFirst()) {
                return this.fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Sends changeAction through LocalBroadcastManager, so only receivers registered with that
     * manager in this app process get it.
     */
    public static void sendChangeBroadcast(Context context) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(new Intent(changeAction));
    }

    /**
     * Maps each column to its SQL name; PersonalTopSellerDao also writes its next-action columns
     * through NEXT_ACTION_TYPE and NEXT_ACTION from this enum.
     */
    public enum FavoriteColumn {
        FAVORITE_ID("favorite_id"),
        BACKEND_KEY("backend_key"),
        FAVORITE_ORDER("favorite_order"),
        FAVORITE_NAME("favorite_name"),
        FAVORITE_PRODUCT_ID_OLD("favorite_product_id"),
        FAVORITE_PRODUCT_IDENTIFIER("favorite_product_identifier"),
        PRODUCT_REF("product_ref"),
        PRODUCT_PATH("product_path"),
        @Deprecated
        FAVORITE_FIELD_VALUES("favorite_field_values"),
        FAVORITE_FIELD_SUMMARY("favorite_field_summary"),
        NEXT_ACTION_TYPE("next_action_type"),
        NEXT_ACTION("next_action");

        public String columnName;

        FavoriteColumn(String name) {
            this.columnName = name;
        }
    }
}
