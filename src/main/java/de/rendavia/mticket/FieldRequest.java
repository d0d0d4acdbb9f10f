/*
 * Pairs a form field with the request code it uses, as a fixed value that can be stored in a
 * Bundle and used as a map key. equals and hashCode cover both fields, so a returning request code
 * together with its field finds the stored entry. Parceling writes the field first and the request
 * code second, and the Parcel constructor reads them back in that order.
 */
package de.rendavia.mticket;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.view.FieldIdentifier;

import java.util.Objects;

/**
 * A field of a fragment's form and the request code the field uses for an activity result (see
 * BaseFragment.mapRequest). Equal when field and request code are.
 */
public class FieldRequest implements Parcelable {

    public static final Creator<FieldRequest> CREATOR = new Creator<FieldRequest>() {
        @Override
        public FieldRequest createFromParcel(Parcel in) {
            return new FieldRequest(in);
        }

        @Override
        public FieldRequest[] newArray(int size) {
            return new FieldRequest[size];
        }
    };

    private final FieldIdentifier field;
    private final int requestCode;

    public FieldRequest(FieldIdentifier field, int requestCode) {
        this.field = field;
        this.requestCode = requestCode;
    }

    protected FieldRequest(Parcel in) {
        // The field is read with FieldIdentifier's class loader so that its Parcelable class can
        // be found when the object is rebuilt.
        field = in.readParcelable(FieldIdentifier.class.getClassLoader());
        requestCode = in.readInt();
    }

    public FieldIdentifier getField() {
        return field;
    }

    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldRequest)) {
            return false;
        }
        FieldRequest that = (FieldRequest) o;
        // The int comparison runs first; the field comparison allows a null field, and two null
        // fields match.
        return requestCode == that.requestCode && Objects.equals(field, that.field);
    }

    @Override
    public int hashCode() {
        return Objects.hash(field, requestCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(field, flags);
        dest.writeInt(requestCode);
    }
}
