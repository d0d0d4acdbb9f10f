/*
 * Parcelable.Creator behind Station.CREATOR; it rebuilds stations through the public Parcel
 * constructor and sizes arrays.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

class StationCreator implements Parcelable.Creator {
    @Override
    public final Station[] newArray(int length) {
        return new Station[length];
    }

    @Override
    public final Station createFromParcel(Parcel parcel) {
        return new Station(parcel);
    }
}
