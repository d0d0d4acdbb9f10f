/*
 * Parcelable creator behind FieldIdentifier.CREATOR; it rebuilds instances through the Parcel
 * constructor and allocates FieldIdentifier arrays.
 */
package de.rendavia.mticket.view;

import android.os.Parcel;
import android.os.Parcelable;

class FieldIdentifierCreator implements Parcelable.Creator {
    FieldIdentifierCreator() {
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return new FieldIdentifier(source);
    }

    @Override
    public Object[] newArray(int size) {
        return new FieldIdentifier[size];
    }
}
