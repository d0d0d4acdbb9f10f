/*
 * Creator that ignores the Parcel contents and always returns the shared Vehicle.NULL.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

class VehicleCreator implements Parcelable.Creator {
    @Override
    public final Vehicle[] newArray(int length) {
        return new Vehicle[length];
    }

    @Override
    public final Vehicle createFromParcel(Parcel parcel) {
        return Vehicle.NULL;
    }
}
