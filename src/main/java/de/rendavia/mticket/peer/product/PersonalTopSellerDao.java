/*
 * Maps personal top-seller items to rows of the "personal_top_seller" table, filling the same
 * DatabaseTable hooks as FavoriteDao. A row holds a customer code, a name, a ticket description, a
 * product identifier, parameters as CartProduct JSON with a hash, a weight, and a next action. The
 * next-action values are written under FavoriteDao's column names, which have the same strings as
 * this table's NEXT_ACTION_TYPE and NEXT_ACTION. getAll and getByProductIdentifier only return
 * rows for the backend that BackendRegistry reports as active, while getById does not filter by
 * backend. getAll orders rows by weight and caps the result at three.
 */
package de.rendavia.mticket.peer.product;

import android.content.ContentValues;
import android.database.Cursor;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.database.DatabaseTable;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.product.PersonalTopSellerItem;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.ticket.action.TicketAction;

import java.util.ArrayList;

public class PersonalTopSellerDao extends DatabaseTable {

    /**
     * Broadcast action built from the class name, giving
     * "de.rendavia.mticket.peer.product.PersonalTopSellerDao.CHANGE".
     */
    public static final String changeAction = PersonalTopSellerDao.class.getName() + ".CHANGE";
    /**
     * Shared by toValues, fromCursor and getIdColumn so every path uses one id column name.
     */
    public static final String idColumn = PersonalTopSellerColumn.PERSONAL_TOP_SELLER_ID.columnName;

    public PersonalTopSellerDao(DatabaseProvider databaseProvider) {
        super(databaseProvider);
    }

    @Override
    protected String getTableName() {
        return "personal_top_seller";
    }

    /**
     * Highest order value among the active backend's rows; -1 only when the cursor has no first
     * row.
     */
    @Override
    protected int getMaxOrder() {
        String sql = "SELECT MAX(" + PersonalTopSellerColumn.PERSONAL_TOP_SELLER_ORDER.columnName + ") AS max_order FROM personal_top_seller WHERE " +
                PersonalTopSellerColumn.BACKEND_KEY.columnName + " = ?";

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

    @Override
    protected String getOrderColumn() {
        return PersonalTopSellerColumn.PERSONAL_TOP_SELLER_ORDER.columnName;
    }

    /**
     * The item's id as text, or "-1" when the item is null.
     */
    @Override
    protected String getItemKey(Object item) {
        PersonalTopSellerItem personalTopSellerItem = (PersonalTopSellerItem) item;
        return personalTopSellerItem != null ? String.valueOf(personalTopSellerItem.getId()) : "-1";
    }

    @Override
    protected ContentValues toValues(ContentValues cv, Object o) {
        PersonalTopSellerItem item = (PersonalTopSellerItem) o;
        // Only non-negative ids are written; a negative id leaves the id column out of the values.
        if (item.getId() >= 0) {
            cv.put(idColumn, item.getId());
        }
        cv.put(PersonalTopSellerColumn.BACKEND_KEY.columnName, item.getBackendKey());
        cv.put(PersonalTopSellerColumn.CUSTOMER_CODE.columnName, item.getCustomerCode());
        cv.put(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_NAME.columnName, item.getName());
        cv.put(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_TICKET_DESCRIPTION.columnName, item.getTicketDescription());
        cv.put(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_PRODUCT_IDENTIFIER.columnName, item.getProductIdentifier().toDisplayString());
        // Parameters are stored as CartProduct JSON. The hash is taken from the item as given and
        // is not computed here.
        cv.put(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_PARAMETERS.columnName, GsonProvider.getGson().toJson(item.getParameters()));
        // The parameters hash is copied as given, so the caller must keep it consistent with the
        // parameters.
        cv.put(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_PARAMETERS_HASH.columnName, item.getParametersHash());
        cv.put(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_WEIGHT.columnName, item.getWeight());
        // Without a next action the type column is NULL and the action column holds the JSON text
        // null, which fromCursor reads back as a null action.
        String actionType = null;
        if (item.getNextAction() != null) {
            actionType = item.getNextAction().getAction();
        }
        cv.put(FavoriteDao.FavoriteColumn.NEXT_ACTION_TYPE.columnName, actionType);
        cv.put(FavoriteDao.FavoriteColumn.NEXT_ACTION.columnName, GsonProvider.getGson().toJson(item.getNextAction()));

        return cv;
    }

    public ArrayList<PersonalTopSellerItem> getAll() {
        String selection = PersonalTopSellerColumn.BACKEND_KEY.columnName + " = ?";
        String[] selectionArgs = new String[]{BackendRegistry.getActiveBackend().getKey()};
        // The limit is appended to the order clause, so the query sorts by weight descending and
        // returns at most three rows. For example, weights 9, 7, 5 and 2 give the rows with 9, 7
        // and 5.
        String orderBy = PersonalTopSellerColumn.PERSONAL_TOP_SELLER_WEIGHT.columnName + " DESC limit 3";

        Cursor cursor = null;
        try {
            cursor = database.query("personal_top_seller", null, selection, selectionArgs, null, null, orderBy);
            ArrayList<PersonalTopSellerItem> personalTopSellerItems = new ArrayList<>();
            while (cursor.moveToNext()) {
                personalTopSellerItems.add(fromCursor(cursor));
            }
            return personalTopSellerItems;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public PersonalTopSellerItem getById(long id) {
        Cursor cursor = null;
        try {
            // The id is concatenated as a number and the limit "1" returns at most one row; there
            // is no backend filter, and null is returned when nothing matches.
            String sql = PersonalTopSellerColumn.PERSONAL_TOP_SELLER_ID.columnName + " == " + id;
            cursor = database.query("personal_top_seller",
                    null, sql, null, null, null, null, "1");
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
     * Compares the stored identifier text exactly, within the active backend. The first matching
     * row wins, and null is returned when there is none.
     */
    public PersonalTopSellerItem getByProductIdentifier(String productIdentifier) {
        String selection = PersonalTopSellerColumn.PERSONAL_TOP_SELLER_PRODUCT_IDENTIFIER.columnName + " = ? AND "
                + PersonalTopSellerColumn.BACKEND_KEY.columnName + " = ?";
        String[] selectionArgs = new String[]{productIdentifier, BackendRegistry.getActiveBackend().getKey()};
        Cursor cursor = database.query("personal_top_seller", null, selection, selectionArgs, null, null, null);

        PersonalTopSellerItem item = null;
        if (cursor.moveToFirst()) {
            item = fromCursor(cursor);
        }
        // Closed after the single read. Because there is no finally block here, an exception in
        // fromCursor skips this line.
        cursor.close();
        return item;
    }

    @Override
    protected PersonalTopSellerItem fromCursor(Cursor cursor) {
        PersonalTopSellerItem item = new PersonalTopSellerItem();

        item.setId(cursor.getInt(cursor.getColumnIndex(idColumn)));
        item.setBackendKey(cursor.getString(cursor.getColumnIndex(PersonalTopSellerColumn.BACKEND_KEY.columnName)));
        item.setCustomerCode(cursor.getString(cursor.getColumnIndex(PersonalTopSellerColumn.CUSTOMER_CODE.columnName)));
        item.setName(cursor.getString(cursor.getColumnIndex(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_NAME.columnName)));
        item.setTicketDescription(cursor.getString(cursor.getColumnIndex(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_TICKET_DESCRIPTION.columnName)));
        String productIdentifierJson = cursor.getString(cursor.getColumnIndex(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_PRODUCT_IDENTIFIER.columnName));
        item.setProductIdentifier(GsonProvider.getGson().fromJson(productIdentifierJson, ProductIdentifier.class));

        // The parameters JSON is parsed back into a CartProduct; the stored hash is read as plain
        // text and is neither recomputed nor checked against it.
        String params = cursor.getString(cursor.getColumnIndex(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_PARAMETERS.columnName));
        item.setParameters(GsonProvider.getGson().fromJson(params, CartProduct.class));
        item.setParametersHash(cursor.getString(cursor.getColumnIndex(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_PARAMETERS_HASH.columnName)));
        // The weight is read back as a string, whatever value toValues stored from getWeight.
        item.setWeight(cursor.getString(cursor.getColumnIndex(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_WEIGHT.columnName)));
        String actionJson = cursor.getString(cursor.getColumnIndex(PersonalTopSellerColumn.NEXT_ACTION.columnName));
        item.setNextAction(GsonProvider.getGson().fromJson(actionJson, TicketAction.class));

        return item;
    }

    @Override
    protected String getIdColumn() {
        return idColumn;
    }

    /**
     * Maps each column to its SQL name. NEXT_ACTION_TYPE and NEXT_ACTION carry the same names as
     * FavoriteDao's constants of those names.
     */
    public enum PersonalTopSellerColumn {
        PERSONAL_TOP_SELLER_ID("personal_top_seller_id"),
        BACKEND_KEY("backend_key"),
        CUSTOMER_CODE("customer_code"),
        PERSONAL_TOP_SELLER_ORDER("personal_top_seller_order"),
        PERSONAL_TOP_SELLER_NAME("personal_top_seller_name"),
        PERSONAL_TOP_SELLER_TICKET_DESCRIPTION("personal_top_seller_ticket_description"),
        PERSONAL_TOP_SELLER_PRODUCT_IDENTIFIER("personal_top_seller_product_identifier"),
        PERSONAL_TOP_SELLER_PARAMETERS("personal_top_seller_parameters"),
        PERSONAL_TOP_SELLER_PARAMETERS_HASH("personal_top_seller_parameters_hash"),
        PERSONAL_TOP_SELLER_WEIGHT("personal_top_seller_weight"),
        NEXT_ACTION_TYPE("next_action_type"),
        NEXT_ACTION("next_action");

        public String columnName;

        PersonalTopSellerColumn(String name) {
            this.columnName = name;
        }
    }
}
