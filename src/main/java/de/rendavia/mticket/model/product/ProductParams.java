/*
 * Three nullable strings with value equality: equals and hashCode compare ref, path and service,
 * with two nulls counting as equal, so instances can serve as map keys. The Parcel constructor
 * reads the strings in the order writeToParcel writes them.
 */
package de.rendavia.mticket.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Names a product outside the product list by reference, path and service. It is sent as the
 * "params" of a product update (LayoutParams) and travels in ticket actions and intents.
 */
public class ProductParams implements Parcelable {

    @SerializedName("ref")
    private String ref;
    @SerializedName("path")
    private String path;
    @SerializedName("service")
    private String service;

    public ProductParams(String ref, String path, String service) {
        this.ref = ref;
        this.path = path;
        this.service = service;
    }

    protected ProductParams(Parcel in) {
        ref = in.readString();
        path = in.readString();
        service = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProductParams)) return false;

        ProductParams that = (ProductParams) o;
        // Each comparison is null-safe: two nulls match, while a null and a value do not.
        if (ref != null ? !ref.equals(that.ref) : that.ref != null) return false;
        if (path != null ? !path.equals(that.path) : that.path != null) return false;
        return service != null ? service.equals(that.service) : that.service == null;
    }

    @Override
    public int hashCode() {
        // Combines the three hashes with the multiplier 31. With all three fields null the hash is
        // 0, which fits equals treating such instances as equal.
        int result = ref != null ? ref.hashCode() : 0;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (service != null ? service.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ref, path, service is the order the Parcel constructor reads; changing one side alone
        // swaps the values.
        dest.writeString(ref);
        dest.writeString(path);
        dest.writeString(service);
    }

    public static final Parcelable.Creator<ProductParams> CREATOR = new Parcelable.Creator<ProductParams>() {
        @Override
        public ProductParams createFromParcel(Parcel in) {
            return new ProductParams(in);
        }

        @Override
        public ProductParams[] newArray(int size) {
            return new ProductParams[size];
        }
    };
}
