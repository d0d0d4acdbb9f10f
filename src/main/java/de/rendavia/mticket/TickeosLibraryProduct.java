/*
 * Snapshot of the host's product data, taken at construction. Price and currency go to the base
 * class, the identifier is kept as given, and host locations are converted to PlaceLocation. When
 * the base builds a cart product, addCartValues adds origin and destination to the JSON. The
 * fields are final and travel between components as a Parcelable, written and read in the same
 * order.
 */
package de.rendavia.mticket;

import android.os.Parcel;

import com.google.gson.JsonObject;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.location.PlaceLocation;

/**
 * A product of the library's product list as the host app describes it
 * ({@link TICKeosMobileShopProductData}), with origin and destination for its cart product.
 */
public class TickeosLibraryProduct extends TickeosLibraryBaseProduct {

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<TickeosLibraryProduct> CREATOR = new Creator<TickeosLibraryProduct>() {
        @Override
        public TickeosLibraryProduct createFromParcel(Parcel in) {
            return new TickeosLibraryProduct(in);
        }

        @Override
        public TickeosLibraryProduct[] newArray(int size) {
            return new TickeosLibraryProduct[size];
        }
    };

    private final String productIdentifier;
    private final PlaceLocation origin;
    private final PlaceLocation destination;

    /**
     * Converts everything once, here; later changes to the host data are not seen. A null data
     * throws NullPointerException at the first getter call.
     */
    public TickeosLibraryProduct(TICKeosMobileShopProductData data) {
        super(data.getTMSPrice(), data.getTMSCurrencyCode());
        this.productIdentifier = data.getTMSProductIdentifier();
        // Null host locations stay null, and the cart JSON then leaves their keys out.
        this.origin = convertMobileShopLocationToBaseLocation(data.getTMSOrigin());
        this.destination = convertMobileShopLocationToBaseLocation(data.getTMSDestination());
    }

    protected TickeosLibraryProduct(Parcel in) {
        super(in);
        // Read in writeToParcel's order: base strings, identifier, origin, destination.
        productIdentifier = in.readString();
        // The class loader lets the parcel rebuild the PlaceLocation type.
        origin = in.readParcelable(PlaceLocation.class.getClassLoader());
        destination = in.readParcelable(PlaceLocation.class.getClassLoader());
    }

    /**
     * @return the product identifier as the library stores it (its JSON text)
     */
    public String getProductIdentifier() {
        return productIdentifier;
    }

    public PlaceLocation getOrigin() {
        return origin;
    }

    public PlaceLocation getDestination() {
        return destination;
    }

    @Override
    protected void addCartValues(JsonObject cartProduct) {
        // Only non-null locations are added, so the cart JSON never holds a null location key.
        // Because the base adds these keys last, they override same-named keys in the cart values.
        if (origin != null) {
            cartProduct.add("origin_location", GsonProvider.getGson().toJsonTree(origin));
        }
        if (destination != null) {
            cartProduct.add("destination_location", GsonProvider.getGson().toJsonTree(destination));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields first, since the Parcel constructor reads them first.
        super.writeToParcel(dest, flags);
        dest.writeString(productIdentifier);
        dest.writeParcelable(origin, flags);
        dest.writeParcelable(destination, flags);
    }
}
