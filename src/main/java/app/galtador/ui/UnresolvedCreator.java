/*
 * Parcelable.Creator that rebuilds StubVehicle instances from a Parcel and allocates StubVehicle
 * arrays.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

class UnresolvedCreator implements Parcelable.Creator {
    @Override
    public final StubVehicle[] newArray(final int length) {
        return new StubVehicle[length];
    }

    @Override
    public final StubVehicle createFromParcel(final Parcel parcel) {
        return new StubVehicle(parcel);
    }
}
