/*
 * Parcelable.Creator behind ScheduleResult.CREATOR; it rebuilds results through the
 * package-private Parcel constructor and sizes typed arrays.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

class ScheduleResultCreator implements Parcelable.Creator {
    @Override
    public final ScheduleResult[] newArray(int length) {
        return new ScheduleResult[length];
    }

    @Override
    public final ScheduleResult createFromParcel(Parcel parcel) {
        return new ScheduleResult(parcel);
    }
}
