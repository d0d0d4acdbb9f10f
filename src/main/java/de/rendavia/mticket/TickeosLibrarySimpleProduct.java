/*
 * A product known only by its identifier string. It carries no price or currency and adds nothing
 * to the cart JSON. It parcels the base's two empty slots followed by the identifier.
 */
package de.rendavia.mticket;

import android.os.Parcel;

/**
 * A product that the host app names by its identifier alone
 * ({@link TICKeosMobileShopSimpleProductData}).
 */
public class TickeosLibrarySimpleProduct extends TickeosLibraryBaseProduct {

    public static final Creator<TickeosLibrarySimpleProduct> CREATOR = new Creator<TickeosLibrarySimpleProduct>() {
        @Override
        public TickeosLibrarySimpleProduct createFromParcel(Parcel in) {
            return new TickeosLibrarySimpleProduct(in);
        }

        @Override
        public TickeosLibrarySimpleProduct[] newArray(int size) {
            return new TickeosLibrarySimpleProduct[size];
        }
    };

    private final String identifier;

    public TickeosLibrarySimpleProduct(TICKeosMobileShopSimpleProductData data) {
        // With no price or currency, hasPrice and hasCurrency are false, and the parcel holds two
        // null strings for them.
        super(null, null);
        this.identifier = data.getTMSIdentifier();
    }

    protected TickeosLibrarySimpleProduct(Parcel in) {
        super(in);
        // Read after the base's two strings, matching writeToParcel.
        identifier = in.readString();
    }

    /**
     * @return the product identifier as the library stores it (its JSON text)
     */
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(identifier);
    }
}
