/*
 * Base of the Parcelable products the host app passes to the library, keeping an optional price
 * and currency. getCartProduct copies the given cart values, adds the identifier, and lets the
 * subclass add its own keys through addCartValues. Gson then turns the result into a CartProduct.
 * Subclasses must call super(in) and super.writeToParcel first, since the base reads and writes
 * its two strings at the front of the parcel.
 */
package de.rendavia.mticket;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.location.PlaceLocation;
import de.rendavia.mticket.model.product.ProductIdentifier;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Common part of the products the host app hands to the library: the price and currency the host
 * expects (checked against the backend's price), and the cart product built from them.
 */
public abstract class TickeosLibraryBaseProduct implements Parcelable {

    /**
     * Null when the host gives no price, and hasPrice reports that.
     */
    private final BigDecimal price;
    private final Currency currency;

    protected TickeosLibraryBaseProduct(BigDecimal price, String currencyCode) {
        this.price = price;
        // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217,
        // e.g. "EURO". A null code means no currency.
        this.currency = currencyCode == null ? null : Currency.getInstance(currencyCode);
    }

    protected TickeosLibraryBaseProduct(Parcel in) {
        // Read in the order writeToParcel writes: price text first, then currency code. Changing
        // the order on one side breaks the other.
        String priceString = in.readString();
        String currencyCode = in.readString();
        this.price = priceString == null ? null : new BigDecimal(priceString);
        this.currency = currencyCode == null ? null : Currency.getInstance(currencyCode);
    }

    public boolean hasPrice() {
        return price != null;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public boolean hasCurrency() {
        return currency != null;
    }

    public Currency getCurrency() {
        return currency;
    }

    /**
     * Builds the cart product of the given local product from its cart values and what this
     * product adds to them (see {@link #addCartValues}).
     *
     * @param identifier identifier of the local product
     * @param cartValues form values of the local product, may be null
     */
    public CartProduct getCartProduct(ProductIdentifier identifier, JsonObject cartValues) {
        // Works on a deep copy, so the identifier and the subclass keys never reach the caller's
        // object. Null cart values start from an empty object.
        JsonObject json = cartValues == null ? new JsonObject() : cartValues.deepCopy();
        // JsonObject.add replaces an existing key, so any identifier already in the cart values is
        // overwritten.
        json.add("identifier", GsonProvider.getGson().toJsonTree(identifier, ProductIdentifier.class));
        // Subclass values go in last, so they win over cart values with the same key.
        addCartValues(json);
        return GsonProvider.getGson().fromJson(json, CartProduct.class);
    }

    /**
     * Adds this product's own values to the cart product JSON.
     */
    protected void addCartValues(JsonObject cartProduct) {
        // default: nothing to add
    }

    /**
     * Converts a host location to the library's location model.
     */
    public static PlaceLocation convertMobileShopLocationToBaseLocation(TICKeosMobileShopLocation location) {
        // A null host location gives null, so a product without origin or destination keeps null
        // there.
        if (location == null) {
            return null;
        }
        Location geo = location.getTMSGeoLocation();
        // A missing geo location becomes 0,0 rather than null. The cast to float keeps only about
        // seven significant digits of each coordinate.
        float lat = geo == null ? 0f : (float) geo.getLatitude();
        float lon = geo == null ? 0f : (float) geo.getLongitude();
        PlaceLocation result = new PlaceLocation(location.getTMSType(), location.getTMSIdentifier(),
                location.getTMSName(), location.getTMSRegion(), null, lat, lon);
        result.updateCompleteName();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nulls are written as null strings, and readString gives them back as null, so an unset
        // price or currency stays unset. toPlainString avoids exponent form, e.g. 1E+2 is written
        // as 100.
        dest.writeString(price == null ? null : price.toPlainString());
        dest.writeString(currency == null ? null : currency.getCurrencyCode());
    }
}
