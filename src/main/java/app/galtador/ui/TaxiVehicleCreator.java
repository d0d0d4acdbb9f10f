/*
 * Parcelable.Creator behind TaxiVehicle.CREATOR; it rebuilds taxis through the Parcel constructor
 * and sizes typed arrays.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

class TaxiVehicleCreator implements Parcelable.Creator {
    @Override
    public final TaxiVehicle[] newArray(int length) {
        return new TaxiVehicle[length];
    }

    @Override
    public final TaxiVehicle createFromParcel(Parcel parcel) {
        return new TaxiVehicle(parcel);
    }
}
