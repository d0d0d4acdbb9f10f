/*
 * Abstract Parcelable key for a product, built from a type and a service string; subclasses decide
 * validity and display text, and toString delegates to that display text. Equality and hash code
 * use only type and service, so instances of different subclasses with the same pair compare
 * equal. The parcel constructor reads the two strings in the order writeToParcel writes them.
 */
package de.rendavia.mticket.model.product;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ProductIdentifier implements Parcelable {

    private String type;
    private String service;

    public ProductIdentifier() {
    }

    /**
     * Must read type and then service, matching writeToParcel; reordering these reads would swap
     * the two fields.
     */
    protected ProductIdentifier(Parcel parcel) {
        type = parcel.readString();
        service = parcel.readString();
    }

    public abstract boolean isValid();

    public void setService(String service) {
        this.service = service;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProductIdentifier)) return false;

        ProductIdentifier that = (ProductIdentifier) o;

        // Null-safe comparison: two null types match, while null against non-null does not.
        if (type != null ? !type.equals(that.type) : that.type != null) {
            return false;
        }
        return service != null ? service.equals(that.service) : that.service == null;
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        // Standard 31-multiplier combination in which a null field contributes 0, so both fields
        // null gives 0.
        result = 31 * result + (service != null ? service.hashCode() : 0);
        return result;
    }

    public abstract String toDisplayString();

    @Override
    public String toString() {
        return toDisplayString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(service);
    }

    public String getService() {
        return service;
    }
}
