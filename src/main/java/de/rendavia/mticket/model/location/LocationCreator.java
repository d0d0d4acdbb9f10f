/*
 * Creator for PlaceLocation: rebuilds instances through its protected parcel constructor and
 * supplies typed arrays of the requested size.
 */
package de.rendavia.mticket.model.location;

import android.os.Parcel;
import android.os.Parcelable;

class LocationCreator implements Parcelable.Creator {
    @Override
    public PlaceLocation createFromParcel(Parcel in) {
        return new PlaceLocation(in);
    }

    @Override
    public PlaceLocation[] newArray(int size) {
        return new PlaceLocation[size];
    }
}
