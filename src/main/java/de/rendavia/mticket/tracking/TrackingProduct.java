/*
 * Turns cart lines into tracking records. getTrackingProductArray maps each CartProduct through
 * getTrackingProduct, which builds a composite identifier, formats the price and the start
 * location, and fixes the delivery method to "mobile". To build the identifier, each subproduct's
 * JSON is deserialized with the shared Gson instance and the matching product is loaded through
 * ProductTable with the given Context. The name of that product is then appended.
 */
package de.rendavia.mticket.tracking;

import android.content.Context;

import com.google.gson.JsonElement;
import de.rendavia.mticket.backend.structure.StringConcat;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.PriceFormatter;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.peer.product.ProductTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tracking view of one cart line, built from a CartProduct through getTrackingProduct.
 */
public class TrackingProduct {
    private List<String> categories;
    private String currency;
    private String delivery_method;
    private String identifier;
    private String name;
    private String origin;
    private String price;
    /**
     * Holds the empty string when the cart line has no location, and "name (code)" otherwise.
     */
    private String startLocation;

    private TrackingProduct(String identifier, String origin, String name, List<String> categories, String delivery_method, String price, String currency, String startLocation) {
        this.identifier = identifier;
        this.origin = origin;
        this.name = name;
        this.categories = categories;
        this.delivery_method = delivery_method;
        this.price = price;
        this.currency = currency;
        this.startLocation = startLocation;
    }

    /**
     * The identifier is the product id followed by "_" and a product name for each subproduct
     * entry that deserializes to a non-null CartProduct. Example: id 12 with one subproduct whose
     * product is named "Zone A" and one whose product cannot be loaded gives "12_Zone
     * A_unknown_subproduct". Entries that deserialize to null add nothing, not even a separator.
     */
    private static String buildTrackingProductIdentifier(CartProduct cartProduct, Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(cartProduct.getProductId());
        if (cartProduct.getSubproducts() != null) {
            for (Map.Entry<String, JsonElement> entry : cartProduct.getSubproducts().entrySet()) {
                CartProduct subCartProduct = GsonProvider.getGson().fromJson(entry.getValue(), CartProduct.class);
                if (subCartProduct != null) {
                    Product product = ProductTable.loadProduct(context, subCartProduct.getProductIdentifier());
                    builder.append("_");
                    if (product != null) {
                        builder.append(product.getName());
                    } else {
                        builder.append("unknown_subproduct");
                    }
                }
            }
        }
        return builder.toString();
    }

    public static TrackingProduct getTrackingProduct(CartProduct cartProduct, Context context) {
        String identifier = buildTrackingProductIdentifier(cartProduct, context);
        // A missing price stays null rather than being formatted.
        String price = cartProduct.getPrice() != null ? PriceFormatter.format(cartProduct.getPrice(), '.', 2) : null;
        String startLocation = "";
        if (cartProduct.getLocation() != null) {
            // Example: a location named "Main St" with code "42" gives "Main St (42)".
            startLocation = cartProduct.getLocation().getName() + " (" + cartProduct.getLocation().getCode() + ")";
        }
        // Every product built here gets delivery method "mobile", regardless of the cart line.
        return new TrackingProduct(identifier, cartProduct.getOrigin(), cartProduct.getName(), cartProduct.getCategories(), "mobile", price, cartProduct.getCurrency(), startLocation);
    }

    /**
     * Package-private helper used by TrackingCart. The output keeps the input order, and an empty
     * list gives an empty list. The items list must be non-null, since the for-each loop
     * dereferences it.
     */
    static List<TrackingProduct> getTrackingProductArray(List<CartProduct> items, Context context) {
        ArrayList<TrackingProduct> trackingProducts = new ArrayList<>();
        for (CartProduct cartProduct : items) {
            trackingProducts.add(getTrackingProduct(cartProduct, context));
        }
        return trackingProducts;
    }

    public List<String> getCategories() {
        return this.categories;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getDeliveryMethod() {
        return this.delivery_method;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public String getName() {
        return this.name;
    }

    public String getOrigin() {
        return this.origin;
    }

    public String getPrice() {
        return this.price;
    }

    @Override
    public String toString() {
        // The startLocation part is left out when the value is the empty string, which is what
        // getTrackingProduct produces for a line without a location.
        return StringConcat.concat(StringConcat.concat(StringConcat.concat(StringConcat.concat(
                new StringBuilder("TrackingProduct{identifier='"), this.identifier, '\'', ", orgin='"),
                this.origin, '\'', ", name='"), this.name, '\'', ", categories='")
                .append(this.categories).append('\'').append(", delivery_method='"), this.delivery_method, '\'', ", price=")
                .append(this.price).append(", currency='").append(this.currency).append('\'')
                .append(!"".equals(this.startLocation)
                        ? new StringBuilder(", startLocation=' ").append(this.startLocation).append('\'').toString()
                        : "")
                .append('}').toString();
    }
}
