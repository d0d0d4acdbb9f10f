/*
 * Backend error tied to an optional form field, which Gson builds from JSON and which can also
 * travel between Android components as a Parcelable. The private no-arg constructor lets the field
 * initializers run under Gson.
 */
package de.rendavia.mticket.model.price;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * An error the backend reports for a price, a field or a payment. Product, block and field name
 * the form field the error belongs to; they are null for errors that belong to no field.
 */
public class PriceError extends BaseFieldDefinition implements Parcelable {

    @SerializedName("message")
    private String message;
    @SerializedName("blocking")
    private boolean blocking = true;
    @SerializedName("visible")
    private boolean visible = true;

    /**
     * For Gson, so that an error without "blocking" or "visible" keeps the defaults above.
     */
    private PriceError() {
    }

    /**
     * An error of the app itself, not tied to a field, blocking and visible.
     */
    public PriceError(String message) {
        // Blocking and visible keep their initializer value true, while product, block and field
        // stay null.
        this.message = message;
    }

    protected PriceError(Parcel in) {
        // Reads the inherited fields first, so any change to this order must be made in
        // writeToParcel too.
        productIdentifier = in.readParcelable(ProductIdentifier.class.getClassLoader());
        block = in.readString();
        field = in.readString();
        message = in.readString();
        // Any nonzero byte reads as true.
        blocking = in.readByte() != 0;
        visible = in.readByte() != 0;
    }

    public String getMessage() {
        return message;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        return "PriceError{block=" + block + " field=" + field + " message=" + message + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeParcelable(productIdentifier, flags);
        dest.writeString(block);
        dest.writeString(field);
        dest.writeString(message);
        dest.writeByte((byte) (blocking ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
    }

    /**
     * Android finds this public static field by the name CREATOR when it unparcels a PriceError,
     * wherever it is declared in the class.
     */
    public static final Parcelable.Creator<PriceError> CREATOR = new Parcelable.Creator<PriceError>() {
        @Override
        public PriceError createFromParcel(Parcel in) {
            return new PriceError(in);
        }

        @Override
        public PriceError[] newArray(int size) {
            return new PriceError[size];
        }
    };
}
