/*
 * Stores product cart entries in the product_presets table, keyed by identifier, with the cart
 * product kept as a Gson JSON string. toValues and fromCursor convert between entries and rows for
 * the BaseStorage base, and findByIdentifier looks up one entry.
 */
package de.rendavia.mticket.peer.product;

import android.content.ContentValues;
import android.database.Cursor;

import de.rendavia.mticket.SqlUtils;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.BaseStorage;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.product.ProductCartEntry;

public class ProductPresetTable extends BaseStorage {

    public static enum PresetColumn {
        IDENTIFIER("identifier"),
        CART_PRODUCT("cart_product");

        /**
         * Holds the SQL column name for the constant.
         */
        public String value;

        PresetColumn(String name) {
            value = name;
        }
    }

    public static final String identifierColumn = PresetColumn.IDENTIFIER.value;


    public ProductPresetTable(DatabaseProvider provider) {
        super(provider);
    }

    @Override
    protected ContentValues toValues(ContentValues values, Object input) {
        final ProductCartEntry product = (ProductCartEntry) input;

        // A null entry leaves the given values unchanged and returns them as they are.
        if (product != null) {
            values.put(PresetColumn.IDENTIFIER.value, product.getIdentifier());
            values.put(PresetColumn.CART_PRODUCT.value,
                    GsonProvider.getGson().toJson(product.getCartProduct()));
        }

        return values;
    }

    @Override
    protected ProductCartEntry fromCursor(Cursor cursor) {
        final ProductCartEntry product = new ProductCartEntry();

        product.setIdentifier(cursor.getString(cursor.getColumnIndex(PresetColumn.IDENTIFIER.value)));

        final String cartProductJson = cursor.getString(cursor.getColumnIndex(PresetColumn.CART_PRODUCT.value));
        // The JSON written by toValues is parsed back into a CartProduct with the same shared Gson
        // instance.
        product.setCartProduct(GsonProvider.getGson().fromJson(cartProductJson, CartProduct.class));

        return product;
    }

    @Override
    protected String getTableName() {
        return "product_presets";
    }

    @Override
    protected String getIdColumn() {
        // The same column that findByIdentifier filters on is returned to BaseStorage as the id
        // column.
        return identifierColumn;
    }

    public ProductCartEntry findByIdentifier(final String identifier) {
        // Selects all columns of the rows whose identifier equals the bound argument; no ordering
        // is requested.
        final Cursor cursor = database.query(
                "product_presets",
                null,
                SqlUtils.buildClause(new StringBuilder(), identifierColumn, " = ?"),
                new String[] { identifier },
                null,
                null,
                null
        );

        // the last matching row wins
        ProductCartEntry result = null;
        while (cursor.moveToNext()) {
            result = fromCursor(cursor);
        }
        cursor.close();

        // Null when no row matches.
        return result;
    }

}
