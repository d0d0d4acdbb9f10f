/*
 * Parcelable.Creator behind ScheduleResponse.CREATOR; it rebuilds responses through the Parcel
 * constructor and sizes typed arrays.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

class ScheduleResponseCreator implements Parcelable.Creator {
    @Override
    public final ScheduleResponse[] newArray(int length) {
        return new ScheduleResponse[length];
    }

    @Override
    public final ScheduleResponse createFromParcel(Parcel parcel) {
        return new ScheduleResponse(parcel);
    }
}
