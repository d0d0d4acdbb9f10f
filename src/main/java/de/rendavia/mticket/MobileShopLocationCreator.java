/*
 * Lets Android rebuild MobileShopLocation objects and arrays from a Parcel; this raw, untyped
 * Creator returns them as Object.
 */
package de.rendavia.mticket;

import android.os.Parcel;
import android.os.Parcelable;

class MobileShopLocationCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return new MobileShopLocation(source);
    }

    @Override
    public Object[] newArray(int i) {
        return new MobileShopLocation[i];
    }
}
