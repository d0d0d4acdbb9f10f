/*
 * Parcelable.Creator behind ErrorInfo.CREATOR; it rebuilds instances through ErrorInfo's
 * package-private Parcel constructor and allocates typed arrays.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

class ErrorInfoCreator implements Parcelable.Creator {
    @Override
    public final ErrorInfo[] newArray(int length) {
        return new ErrorInfo[length];
    }

    @Override
    public final ErrorInfo createFromParcel(Parcel parcel) {
        return new ErrorInfo(parcel);
    }
}
