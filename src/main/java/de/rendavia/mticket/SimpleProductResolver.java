/*
 * Does all its lookups in the constructor, on the calling thread, and keeps only the results; the
 * getters just read the two final fields. The identifier text is parsed with Gson to find the
 * product, while the preset is looked up by the raw text. The same string therefore has to match
 * both the product table and the preset table.
 */
package de.rendavia.mticket;

import android.content.Context;

import com.google.gson.JsonObject;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductCartEntry;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.peer.product.ProductPresetTable;
import de.rendavia.mticket.peer.product.ProductTable;

/**
 * Finds the local product (product table) for a product identifier given as its JSON text, and
 * the cart values stored as preset for that identifier.
 */
public class SimpleProductResolver {

    private final Product product;
    private final ProductCartEntry preset;

    public SimpleProductResolver(Context context, String identifier) {
        DatabaseProvider databaseProvider = DatabaseProvider.getInstance(context);
        // A null identifier leaves both product and preset null, so isLocalProduct is false and
        // getCartValues returns an empty object.
        if (identifier != null) {
            ProductIdentifier productIdentifier = GsonProvider.getGson().fromJson(identifier, ProductIdentifier.class);
            // fromJson can return null, and then no product is looked up; text that is not valid
            // JSON makes Gson throw out of the constructor.
            product = productIdentifier == null ? null : new ProductTable(databaseProvider).findByIdentifier(productIdentifier);
            // The preset is looked up even when no product was found, so cart values can exist for
            // a product that is not local.
            preset = new ProductPresetTable(databaseProvider).findByIdentifier(identifier);
        } else {
            product = null;
            preset = null;
        }
    }

    /**
     * @return whether the product exists in the local product list
     */
    public boolean isLocalProduct() {
        return product != null;
    }

    public Product getProduct() {
        return product;
    }

    /**
     * @return the form values of the preset stored for the identifier, empty without one
     */
    public JsonObject getCartValues() {
        if (preset == null || preset.getCartProduct() == null) {
            return new JsonObject();
        }
        // Serialises the cart product with the shared Gson instance; each call builds a new tree,
        // so callers can change the result without affecting the stored preset.
        return GsonProvider.getGson().toJsonTree(preset.getCartProduct()).getAsJsonObject();
    }
}
