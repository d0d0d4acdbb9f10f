/*
 * Maps Product objects to rows of the product table and back for the BaseStorage base, and adds
 * lookups by identifier, by a list of identifiers and by matching name. Scalars go into their own
 * columns, booleans become 1 or 0, and sale dates become epoch milliseconds. The blocks, process
 * change relation and next action are stored as Gson JSON strings that fromCursor parses back. The
 * queries share one ordering clause, build their WHERE text with ? placeholders and bind the
 * values as arguments; each closes its cursor before returning.
 */
package de.rendavia.mticket.peer.product;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import de.rendavia.mticket.SqlUtils;
import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.BaseStorage;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.LayoutBlock;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.product.category_tree.app_models.NextAction;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ProductTable extends BaseStorage {

    /**
     * The type tokens are resolved once, so fromCursor can ask Gson for an ArrayList of
     * LayoutBlock and a HashMap of strings instead of a raw list or map.
     */
    private static final Type blocksType = new BlockListTypeToken().getType();
    private static final Type processChangeType = new StringMapTypeToken().getType();

    /**
     * Each constant carries its SQL column name in value. The tarif zone constants and the
     * deprecated ones are neither written by toValues nor read by fromCursor.
     */
    public static enum ProductColumn {
        TICKET_NAME("ticket_name"),
        TICKET_MATCHING_NAME("ticket_matching_name"),
        TICKET_DESCRIPTION("ticket_description"),
        TICKET_DESCRIPTION_HTML("ticket_description_html"),
        VU_NAME("vu_name"),
        VU_ROLE("vu_role"),
        SORT_ORDER("sort_order"),
        @Deprecated VISIBLE("visible"),
        NUMBER_OF_TARIF_ZONES("number_of_tarif_zones"),
        NUMBER_OF_REQUIRED_TARIF_ZONES("number_of_required_tarif_zones"),
        TARIF_ZONES_LABEL("tarif_zones_label"),
        TARIF_ZONE_CONTENT_TYPE("tarif_zones_content_type"),
        TARIF_ZONE_MIN_LENGTH("tarif_zones_min_length"),
        TARIF_ZONE_MAX_LENGTH("tarif_zones_max_length"),
        SALE_DATE_FROM("sale_date_from"),
        SALE_DATE_TO("sale_date_to"),
        ANONYMOUS("anonymous"),
        IS_UNSALEABLE("is_unsalebale"),
        INSTANTLY_VALIDITY_HINT("instantly_validity_hint"),
        DIVERGENT_PRICE_HINT("divergent_price_hint"),
        PURCHASABLE_VIA_TIMETABLE("purchasable_via_timetable"),
        @Deprecated VISIBLE_IN_PRODUCTLIST("visible_in_productlist"),
        PURCHASE_ONLY_WITH_PRODUCT_VOUCHER("purchase_only_with_product_voucher"),
        EXTERNAL_ID("external_id"),
        PROCESS_CHANGE_RELATION("process_change_relation"),
        STORABLE_AS_FAVORITE("storable_as_favorite"),
        NEEDS_AUTHENTICATION("needs_authentication"),
        SEMESTER_TYPE("semester_type"),
        TOP_SELLER("top_seller"),
        TOP_SELLER_SORT_ORDER("top_seller_sort_order"),
        TOP_SELLER_CATEGORY_NAME("top_seller_category_name"),
        STARTING_PRICE("starting_price"),
        CURRENCY("currency"),
        BLOCKS("blocks"),
        NEEDS_CONTINGENTATION_REQUEST("contingent_request_required"),
        @Deprecated MASTER_TYPE("master_type"),
        NEXT_ACTION("next_action");

        public String value;

        ProductColumn(String name) {
            value = name;
        }
    }

    /**
     * Built once from the sort order column followed by the ticket name with ASC, and passed as
     * the ordering argument of search and findAllByIdentifiers.
     */
    private static final String sortOrderClause = SqlUtils.buildClause(
            new StringBuilder(ProductColumn.SORT_ORDER.value).append(", "),
            ProductColumn.TICKET_NAME.value, " ASC");

    public ProductTable(final DatabaseProvider databaseProvider) {
        super(databaseProvider);
    }

    @Override
    protected ContentValues toValues(ContentValues values, Object input) {
        // The input must be a Product, or the cast throws ClassCastException.
        final Product product = (Product) input;

        // Without an identifier no product_identifier value is put, so this call does not write
        // that column.
        if (product.getProductIdentifier() != null) {
            values.put("product_identifier", product.getProductIdentifier().toDisplayString());
        }
        values.put(ProductColumn.TICKET_NAME.value, product.getTicketName());
        values.put(ProductColumn.TICKET_MATCHING_NAME.value, product.getTicketMatchingName());
        values.put(ProductColumn.TICKET_DESCRIPTION.value, product.getTicketDescription());
        values.put(ProductColumn.TICKET_DESCRIPTION_HTML.value, product.getTicketDescriptionHtml());
        values.put(ProductColumn.VU_NAME.value, product.getVUName());
        values.put(ProductColumn.VU_ROLE.value, product.getVURole());
        values.put(ProductColumn.SORT_ORDER.value, product.getSortOrder());

        // Dates are stored as milliseconds since the epoch. A null date puts no value, and
        // fromCursor reads a NULL column back as a null date.
        if (product.getSaleDateFrom() != null) {
            values.put(ProductColumn.SALE_DATE_FROM.value, product.getSaleDateFrom().getTime());
        }
        if (product.getSaleDateTo() != null) {
            values.put(ProductColumn.SALE_DATE_TO.value, product.getSaleDateTo().getTime());
        }

        // Booleans are stored as 1 or 0, and fromCursor treats any non-zero value as true.
        values.put(ProductColumn.ANONYMOUS.value, product.isAnonymous() ? 1 : 0);
        values.put(ProductColumn.IS_UNSALEABLE.value, product.isUnsaleable() ? 1 : 0);

        values.put(ProductColumn.INSTANTLY_VALIDITY_HINT.value, product.getInstantlyValidityHint());
        values.put(ProductColumn.DIVERGENT_PRICE_HINT.value, product.getDivergentPriceHint());

        values.put(ProductColumn.PURCHASABLE_VIA_TIMETABLE.value, product.isPurchasableViaTimetable() ? 1 : 0);
        values.put(ProductColumn.PURCHASE_ONLY_WITH_PRODUCT_VOUCHER.value, product.isPurchaseOnlyWithProductVoucher() ? 1 : 0);
        values.put(ProductColumn.EXTERNAL_ID.value, product.getExternalId());

        // The map is stored as JSON text and parsed back in fromCursor with processChangeType.
        final String processChangeRelationJson = GsonProvider.getGson().toJson(product.getProcessChangeRelation());
        values.put(ProductColumn.PROCESS_CHANGE_RELATION.value, processChangeRelationJson);

        values.put(ProductColumn.STORABLE_AS_FAVORITE.value, product.isStorableAsFavorite() ? 1 : 0);
        values.put(ProductColumn.NEEDS_AUTHENTICATION.value, product.isNeedsAuthentication() ? 1 : 0);
        values.put(ProductColumn.SEMESTER_TYPE.value, product.getSemesterType());

        values.put(ProductColumn.TOP_SELLER.value, product.isTopSeller() ? 1 : 0);
        values.put(ProductColumn.TOP_SELLER_SORT_ORDER.value, product.getTopSellerSortOrder());
        values.put(ProductColumn.TOP_SELLER_CATEGORY_NAME.value, product.getTopSellerCategoryName());
        values.put(ProductColumn.STARTING_PRICE.value, product.getStartingPrice());
        values.put(ProductColumn.CURRENCY.value, product.getCurrency());
        // Blocks go in as a JSON array and come back through blocksType as an ArrayList of
        // LayoutBlock.
        final String blocksJson = GsonProvider.getGson().toJson(product.getBlocks());
        values.put(ProductColumn.BLOCKS.value, blocksJson);
        // This flag is put as a boolean rather than as 1 or 0; fromCursor reads the column with
        // getInt and treats non-zero as true.
        values.put(ProductColumn.NEEDS_CONTINGENTATION_REQUEST.value, product.isNeedsContingentationRequest());
        values.put(ProductColumn.NEXT_ACTION.value, GsonProvider.getGson().toJson(product.getNextAction()));

        return values;
    }

    @Override
    protected Product fromCursor(Cursor cursor) {
        final Product product = new Product();
        // The product_identifier column is parsed as JSON into a ProductIdentifier.
        final String productIdentifierJson = cursor.getString(cursor.getColumnIndex("product_identifier"));
        product.setProductIdentifier(GsonProvider.getGson().fromJson(productIdentifierJson, ProductIdentifier.class));
        product.setTicketName(cursor.getString(cursor.getColumnIndex(ProductColumn.TICKET_NAME.value)));
        product.setTicketMatchingName(cursor.getString(cursor.getColumnIndex(ProductColumn.TICKET_MATCHING_NAME.value)));
        product.setTicketDescription(cursor.getString(cursor.getColumnIndex(ProductColumn.TICKET_DESCRIPTION.value)));
        product.setTicketDescriptionHtml(cursor.getString(cursor.getColumnIndex(ProductColumn.TICKET_DESCRIPTION_HTML.value)));
        product.setVUName(cursor.getString(cursor.getColumnIndex(ProductColumn.VU_NAME.value)));
        product.setVURole(cursor.getString(cursor.getColumnIndex(ProductColumn.VU_ROLE.value)));
        // Each column index is looked up by name on every read, so the order of columns in the
        // table does not matter.
        product.setSortOrder(cursor.getInt(cursor.getColumnIndex(ProductColumn.SORT_ORDER.value)));

        // isNull is checked first because getLong on a NULL column would give 0, which would turn
        // a missing date into the epoch.
        if (cursor.isNull(cursor.getColumnIndex(ProductColumn.SALE_DATE_FROM.value))) {
            product.setSaleDateFrom((Date) null);
        } else {
            product.setSaleDateFrom(new Date(cursor.getLong(cursor.getColumnIndex(ProductColumn.SALE_DATE_FROM.value))));
        }

        if (cursor.isNull(cursor.getColumnIndex(ProductColumn.SALE_DATE_TO.value))) {
            product.setSaleDateTo((Date) null);
        } else {
            product.setSaleDateTo(new Date(cursor.getLong(cursor.getColumnIndex(ProductColumn.SALE_DATE_TO.value))));
        }

        product.setAnonymous(cursor.getInt(cursor.getColumnIndex(ProductColumn.ANONYMOUS.value)) != 0);
        product.setUnsaleable(cursor.getInt(cursor.getColumnIndex(ProductColumn.IS_UNSALEABLE.value)) != 0);

        product.setInstantlyValidityHint(cursor.getString(cursor.getColumnIndex(ProductColumn.INSTANTLY_VALIDITY_HINT.value)));
        product.setDivergentPriceHint(cursor.getString(cursor.getColumnIndex(ProductColumn.DIVERGENT_PRICE_HINT.value)));

        product.setPurchasableViaTimetable(cursor.getInt(cursor.getColumnIndex(ProductColumn.PURCHASABLE_VIA_TIMETABLE.value)) != 0);
        product.setPurchaseOnlyWithProductVoucher(cursor.getInt(cursor.getColumnIndex(ProductColumn.PURCHASE_ONLY_WITH_PRODUCT_VOUCHER.value)) != 0);
        product.setExternalId(cursor.getString(cursor.getColumnIndex(ProductColumn.EXTERNAL_ID.value)));
        product.setStorableAsFavorite(cursor.getInt(cursor.getColumnIndex(ProductColumn.STORABLE_AS_FAVORITE.value)) != 0);
        product.setNeedsAuthentication(cursor.getInt(cursor.getColumnIndex(ProductColumn.NEEDS_AUTHENTICATION.value)) != 0);

        product.setSemesterType(cursor.getInt(cursor.getColumnIndex(ProductColumn.SEMESTER_TYPE.value)));
        product.setTopSeller(cursor.getInt(cursor.getColumnIndex(ProductColumn.TOP_SELLER.value)) != 0);
        product.setTopSellerSortOrder(cursor.getInt(cursor.getColumnIndex(ProductColumn.TOP_SELLER_SORT_ORDER.value)));
        product.setTopSellerCategoryName(cursor.getString(cursor.getColumnIndex(ProductColumn.TOP_SELLER_CATEGORY_NAME.value)));
        product.setStartingPrice(cursor.getString(cursor.getColumnIndex(ProductColumn.STARTING_PRICE.value)));
        product.setCurrency(cursor.getString(cursor.getColumnIndex(ProductColumn.CURRENCY.value)));
        product.setNextAction(GsonProvider.getGson().fromJson(cursor.getString(cursor.getColumnIndex(ProductColumn.NEXT_ACTION.value)),
                NextAction.class));

        final String blocksJson = cursor.getString(cursor.getColumnIndex(ProductColumn.BLOCKS.value));
        // blocksType tells Gson the element type, which the erased ArrayList class alone would not
        // carry.
        product.setBlocks(GsonProvider.getGson().<ArrayList<LayoutBlock>>fromJson(blocksJson, blocksType));

        final String processChangeJson = cursor.getString(cursor.getColumnIndex(ProductColumn.PROCESS_CHANGE_RELATION.value));
        product.setProcessChangeRelation(GsonProvider.getGson().<HashMap<String, String>>
            fromJson(processChangeJson, processChangeType));
        product.setNeedsContingentationRequest(cursor.getInt(cursor.getColumnIndex(
                ProductColumn.NEEDS_CONTINGENTATION_REQUEST.value)) != 0);

        return product;
    }

    @Override
    protected String getTableName() {
        // BaseStorage uses this table name; the lookups here pass the same literal "product"
        // directly.
        return "product";
    }

    @Override
    protected String getIdColumn() {
        // The key column holds the value that toValues puts from toDisplayString.
        return "product_identifier";
    }

    /**
     * Binds the identifier's display string against product_identifier and converts only the first
     * matching row. Returns null when no row matches.
     */
    public Product findByIdentifier(final ProductIdentifier identifier) {
        Cursor cursor = null;
        try {
            final ArrayList<String> params = new ArrayList<>();
            params.add(identifier.toDisplayString());
            cursor = database.query("product", null, "product_identifier = ?", params.toArray(new String[params.size()]), null, null, null);

            if (cursor.moveToFirst()) {
                return fromCursor(cursor);
            } else {
                return null;
            }
        } finally {
            // Runs on every exit from the try, whether by return or by exception. cursor is still
            // null only if the query itself failed.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Opens the database through DatabaseProvider.getInstance, looks up one product and closes the
     * provider before returning, so callers need no table or provider of their own.
     */
    public static Product loadProduct(final Context context, final ProductIdentifier identifier) {
        final DatabaseProvider databaseProvider = DatabaseProvider.getInstance(context);
        final ProductTable table = new ProductTable(databaseProvider);
        Product product = table.findByIdentifier(identifier);
        databaseProvider.close();
        return product;
    }

    /**
     * Finds products whose matching name equals productName exactly, that are not unsaleable, meet
     * the timetable purchase condition and are on sale now. The result can be narrowed to one VU
     * role and is ordered by sortOrderClause.
     */
    public List<Product> search(final String productName, final String role) {
        final ArrayList<Product> products = new ArrayList<>();

        // A null name returns an empty, modifiable list without touching the database.
        if (productName == null) {
            return products;
        }

        // The current time is read once and written into the SQL text as a number, so both date
        // bounds compare against the same instant. For example, with now at 1000, a row with
        // sale_date_from 900 and a NULL sale_date_to matches, while a row with sale_date_from 1500
        // does not.
        final long now = Clock.now();
        Cursor cursor = null;
        final ArrayList<String> params = new ArrayList<>();
        StringBuilder where = new StringBuilder(
                ProductColumn.TICKET_MATCHING_NAME.value + " = ?" +
                " AND " + ProductColumn.IS_UNSALEABLE.value + " = 0" +
                " AND " + ProductColumn.PURCHASABLE_VIA_TIMETABLE +    // purchasable_via_timetable
                " AND (" + ProductColumn.SALE_DATE_FROM.value + " IS NULL" +
                " OR " + ProductColumn.SALE_DATE_FROM.value + " <= " + now + ")" + // sale_date_from
                " AND (" + ProductColumn.SALE_DATE_TO.value + " IS NULL" +
                " OR " + ProductColumn.SALE_DATE_TO.value + " >= " + now + ")"); // sale_date_to
        params.add(productName);

        // TextUtils.isGraphic is false for an empty or whitespace-only role, so a role of " " adds
        // no filter and every role matches.
        if (role != null && TextUtils.isGraphic(role)) {
            where.append(new StringBuilder(" AND ")
                    .append(ProductColumn.VU_ROLE.value)
                    .append(" = ?")
                    .toString());
            params.add(role);
        }

        try {
            cursor = database.query("product", null, where.toString(),
                    params.toArray(new String[params.size()]), null, null, sortOrderClause);

            // Every matching row is converted, in the order the database returns.
            while (cursor.moveToNext()) {
                products.add(fromCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return products;
    }

    /**
     * Looks up the products whose identifiers are in the given list. Each identifier gets one ?
     * placeholder bound to its display string, and the result is ordered by sortOrderClause.
     */
    public List<Product> findAllByIdentifiers(final List<ProductIdentifier> identifiers) {
        StringBuilder placeholders = new StringBuilder();
        final ArrayList<String> params = new ArrayList<>();

        for (int i = 0; i < identifiers.size(); ++i) {
            placeholders.append("?");
            params.add(identifiers.get(i).toDisplayString());

            // A comma follows every placeholder except the last; for three identifiers the list
            // reads "?, ?, ?" with three bound strings.
            if (i < identifiers.size() - 1) {
                placeholders.append(", ");
            }
        }

        String where = new StringBuilder("product_identifier IN  (")
                .append(placeholders.toString()).append(")")
                .toString();

        Cursor cursor = null;
        try {
            cursor = database.query("product", null, where, params.toArray(new String[0]),
                    null, null, sortOrderClause);

            // Matches come back in a new ArrayList. No match returns Collections.emptyList(),
            // which cannot be modified, so callers must not add to the result.
            if (cursor.moveToFirst()) {
                List<Product> result = new ArrayList<>();
                do {
                    result.add(fromCursor(cursor));
                } while (cursor.moveToNext());
                return result;
            } else {
                return Collections.emptyList();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
