/*
 * Models one cart product that is serialised to JSON for requests and read back from answers. Gson
 * always routes it through SectionsAdapterFactory: the declared fields are read and written by the
 * reflective delegate, and every other JSON member is kept in the transient sections map and
 * merged back on write. Parcelling writes the whole product as one JSON string, and the Parcel
 * constructor parses that string and copies each declared field from the parsed copy by
 * reflection. Equality uses the guid when either side has one, and otherwise the full JSON tree,
 * sections included.
 */
package de.rendavia.mticket.model.cartprice;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.location.PlaceLocation;
import de.rendavia.mticket.model.price.PriceError;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.product.category_tree.CategoryTreeUtils;
import de.rendavia.mticket.model.product.category_tree.app_models.Category;
import de.rendavia.mticket.request.product.ProductCatalog;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One product in a cart: the values of its form, sent to the cart price and buy endpoints, and
 * what the backend answers for it (price, errors, field updates). The form values arrive as
 * sections {"block": {"field": value}}; sections without a field of their own here are kept as
 * they are and written back unchanged (see SectionsAdapterFactory).
 */
@JsonAdapter(CartProduct.SectionsAdapterFactory.class)
public class CartProduct implements Parcelable {

    /**
     * The guid is what equals, hashCode and CartPrice.findProduct compare, so changing it changes
     * the product's identity.
     */
    @SerializedName("guid")
    private String guid;
    @SerializedName("identifier")
    private ProductIdentifier productIdentifier;
    @SerializedName("product_id")
    private String productId;
    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;
    @SerializedName("categories")
    private List<String> categories;
    @SerializedName("origin")
    private String origin;
    /**
     * Zero until prepare stamps it.
     */
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("anonymous")
    private boolean anonymous;
    @SerializedName("anonymous_allowed")
    private boolean anonymousAllowed;
    @SerializedName("checked")
    private boolean checked;
    @SerializedName("preselected")
    private boolean preselected;
    @SerializedName("removed")
    private boolean removed;
    /**
     * Boxed, so it stays null until setContingent is called or the backend sends a value.
     */
    @SerializedName("contingent")
    private Integer contingent;
    @SerializedName("quantity")
    private int quantity;
    @SerializedName("price")
    private BigDecimal price;
    @SerializedName("currency")
    private String currency;
    @SerializedName("price_level")
    private String priceLevel;
    /**
     * Kept as raw JSON, so its content passes through without a model of its own.
     */
    @SerializedName("product_data")
    private JsonObject productData;
    @SerializedName("subproducts")
    private JsonObject subproducts;
    @SerializedName("location")
    private StartLocation location;
    @SerializedName("origin_location")
    private PlaceLocation originLocation;
    @SerializedName("destination_location")
    private PlaceLocation destinationLocation;
    @SerializedName("via_locations")
    private List<PlaceLocation> viaLocations;
    @SerializedName("errors")
    private List<PriceError> errors;
    /**
     * Raw JSON from the backend; hasFieldUpdates treats an empty object like a missing one.
     */
    @SerializedName("field_updates")
    private JsonObject fieldUpdates;
    @SerializedName("merchant_text")
    private String merchantText;
    @SerializedName("similar_purchase")
    private boolean similarPurchase;
    @SerializedName("similar_purchase_confirmed")
    private boolean similarPurchaseConfirmed;
    @SerializedName("allowed_payments")
    private List<String> allowedPayments;

    /**
     * Form sections and any other members without a field here, in the order they came.
     */
    private transient Map<String, JsonElement> sections = new LinkedHashMap<>();

    public CartProduct() {
    }

    /**
     * Reads the JSON writeToParcel wrote and takes over every field of the parsed copy, so that
     * subclasses can read their own fields after it.
     */
    protected CartProduct(Parcel in) {
        // Parsing through Gson runs SectionsAdapterFactory because of the class annotation, so the
        // parsed copy already holds its kept sections.
        CartProduct parsed = GsonProvider.getGson().fromJson(in.readString(), CartProduct.class);
        try {
            // Only fields declared on CartProduct are copied, leaving subclass fields to the
            // subclass constructor. The transient sections map is included, so kept members
            // survive the Parcel round trip. The copy shares references with the parsed object,
            // which is then dropped.
            for (Field field : CartProduct.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(this, field.get(parsed));
                }
            }
        } catch (IllegalAccessException e) {
            // Surfaces a reflection failure as an unchecked error, so creating from a Parcel never
            // returns a half-filled product.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The guid names this product within its cart.
     */
    public String getId() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    public String getProductId() {
        return productId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<String> getCategories() {
        return categories;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /**
     * Takes the origin of the ticket action this cart product came from.
     */
    public void reportOrigin(String origin) {
        this.origin = origin;
    }

    /**
     * When the product was put into the cart (see prepare), in epoch milliseconds.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public boolean isAnonymousAllowed() {
        return anonymousAllowed;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setPreselected(boolean preselected) {
        this.preselected = preselected;
    }

    /**
     * True when the backend took the product out of the cart.
     */
    public boolean isRemoved() {
        return removed;
    }

    public void setContingent(int contingent) {
        this.contingent = contingent;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    /**
     * This getter, getPrice and getAmount all read the same price field.
     */
    public BigDecimal getPriceValue() {
        return price;
    }

    public void setPriceValue(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getAmount() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrencyCode() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPriceLevel(String priceLevel) {
        this.priceLevel = priceLevel;
    }

    public void setProductData(JsonObject productData) {
        this.productData = productData;
    }

    /**
     * Cart products of the subproducts, by field name.
     */
    public JsonObject getSubproducts() {
        return subproducts;
    }

    public StartLocation getLocation() {
        return location;
    }

    public PlaceLocation getOriginLocation() {
        return originLocation;
    }

    public PlaceLocation getDestinationLocation() {
        return destinationLocation;
    }

    public List<PlaceLocation> getViaLocations() {
        return viaLocations;
    }

    public List<PriceError> getErrors() {
        return errors;
    }

    public boolean hasErrors() {
        return errors != null && !errors.isEmpty();
    }

    public JsonObject getFieldUpdates() {
        return fieldUpdates;
    }

    public boolean hasFieldUpdates() {
        // An empty JSON object counts as having no updates.
        return fieldUpdates != null && fieldUpdates.size() > 0;
    }

    public String getMerchantText() {
        return merchantText;
    }

    public boolean hasMerchantText() {
        // An empty string counts as having no merchant text.
        return merchantText != null && !merchantText.isEmpty();
    }

    public boolean isSimilarPurchase() {
        return similarPurchase;
    }

    public boolean isSimilarPurchaseConfirmed() {
        return similarPurchaseConfirmed;
    }

    public List<String> getAllowedPayments() {
        return allowedPayments;
    }

    /**
     * Takes identifier, name and currency of the product, and the names of the categories that
     * hold it in the stored category tree.
     */
    public void applyProduct(Context context, Product product) {
        this.productIdentifier = product.getProductIdentifier();
        this.name = product.getName();
        this.currency = product.getCurrency();

        this.categories = new ArrayList<>();
        // The category tree is read from shared preferences as a JSON string. With the empty
        // default, the parse is skipped and categories stay an empty list, not null. Every call
        // replaces the previous categories.
        String treeJson = SharedPrefs.getString(context, MobileShopPrefKey.CATEGORIES_TREE, "");
        if (!treeJson.isEmpty()) {
            ProductCatalog catalog = GsonProvider.getGson().fromJson(treeJson, ProductCatalog.class);
            if (catalog != null && catalog.getCategories() != null) {
                // Adds one name per category that CategoryTreeUtils reports as holding the
                // product, in the order it returns them.
                for (Category category : CategoryTreeUtils.findCategoriesForProduct(catalog.getCategories(), product)) {
                    this.categories.add(category.getName());
                }
            }
        }
    }

    /**
     * Stamps the product with the time it goes into the cart.
     */
    public void prepare() {
        // Wall-clock time in epoch milliseconds, so calling this again overwrites the earlier
        // stamp.
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Products with a guid are equal when their guids are; others when their JSON is.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CartProduct)) return false;

        CartProduct that = (CartProduct) o;
        // If either side has a guid, both guids must be non-null and equal, so a product with a
        // guid never equals one without a guid.
        if (guid != null || that.guid != null) {
            return guid != null && guid.equals(that.guid);
        }
        // Without guids on either side, the whole JSON trees are compared, including kept
        // sections. Two guid-less products with the same fields and sections are therefore equal.
        return toJsonTree().equals(that.toJsonTree());
    }

    @Override
    public int hashCode() {
        // Mirrors equals: it uses the guid hash when a guid is set, and otherwise the hash of the
        // same JSON tree that equals compares.
        return guid != null ? guid.hashCode() : toJsonTree().hashCode();
    }

    private JsonElement toJsonTree() {
        // Passing CartProduct.class makes Gson use SectionsAdapterFactory, so the tree includes
        // the kept sections.
        return GsonProvider.getGson().toJsonTree(this, CartProduct.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole product, sections included, travels as one JSON string that the Parcel
        // constructor parses back.
        dest.writeString(GsonProvider.getGson().toJson(toJsonTree()));
    }

    /**
     * Creates products through the Parcel constructor, which parses the JSON string written by
     * writeToParcel.
     */
    public static final Parcelable.Creator<CartProduct> CREATOR = new Parcelable.Creator<CartProduct>() {
        @Override
        public CartProduct createFromParcel(Parcel in) {
            return new CartProduct(in);
        }

        @Override
        public CartProduct[] newArray(int size) {
            return new CartProduct[size];
        }
    };

    /**
     * The stop a ticket starts at, for tracking: "name (code)".
     */
    public static class StartLocation {

        /**
         * Name and code of the start stop, both null when the answer omits them.
         */
        @SerializedName("name")
        private String name;
        @SerializedName("code")
        private String code;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Reads the declared fields as usual and keeps every other member in sections; writes the
     * declared fields, then the kept members that no field wrote.
     */
    public static class SectionsAdapterFactory implements TypeAdapterFactory {

        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
            // Returning null lets Gson try other factories for unrelated types; isAssignableFrom
            // makes subclasses use this adapter as well.
            if (!CartProduct.class.isAssignableFrom(type.getRawType())) {
                return null;
            }
            // The delegate is the adapter Gson would use if this factory did not exist, which
            // avoids infinite recursion into this same adapter.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    // The declared fields are written first, and a kept member is added only when
                    // its key is not already present, so a field's own value always wins over a
                    // kept member with the same name.
                    JsonElement tree = delegate.toJsonTree(value);
                    if (value != null && tree.isJsonObject()) {
                        JsonObject object = tree.getAsJsonObject();
                        for (Map.Entry<String, JsonElement> entry : ((CartProduct) value).sections.entrySet()) {
                            if (!object.has(entry.getKey())) {
                                object.add(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                    // The merged tree is written in one go, so the order is the declared fields
                    // first and then the kept members in their stored order.
                    elementAdapter.write(out, tree);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    // The whole object is buffered as a tree first, so its members can be checked
                    // after the delegate has read the declared fields.
                    JsonElement tree = elementAdapter.read(in);
                    T result = delegate.fromJsonTree(tree);
                    if (result != null && tree.isJsonObject()) {
                        // Which keys count as declared is judged by what the delegate writes back
                        // for the parsed object, so the SerializedName names are what matter, not
                        // the Java field names.
                        JsonElement known = delegate.toJsonTree(result);
                        for (Map.Entry<String, JsonElement> entry : tree.getAsJsonObject().entrySet()) {
                            if (!known.getAsJsonObject().has(entry.getKey())) {
                                ((CartProduct) result).sections.put(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                    // The result carries its declared fields plus every other member, ready to be
                    // written back unchanged.
                    return result;
                }
            };
        }
    }
}
