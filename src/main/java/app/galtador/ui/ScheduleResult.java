/*
 * One schedule outcome: an optional error, an overview entry, its trip entries and a domain code,
 * passed between components as a Parcelable. Getters return null objects (ErrorInfo.EMPTY,
 * TimetableEntry.EMPTY, an empty list) for missing fields, so callers can skip null checks. EMPTY
 * and EMPTY_ARRAY stand for no result.
 */
package app.galtador.ui;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.util.Collections;
import java.util.List;

public class ScheduleResult implements Parcelable, NullAware {

    public static final ScheduleResult[] EMPTY_ARRAY = new ScheduleResult[0];

    public static final ScheduleResult EMPTY = new EmptyScheduleResult(TimetableEntry.EMPTY,
            Collections.emptyList());
    private ErrorInfo error;
    private TimetableEntry overview;
    private List<TimetableEntry> trips;
    private int domain;

    public ScheduleResult() {
    }

    public ScheduleResult(TimetableEntry overview, List<TimetableEntry> trips) {
        this.overview = overview;
        this.trips = trips;
    }

    public final ErrorInfo getError() {
        return (this.error != null) ? this.error : ErrorInfo.EMPTY;
    }

    public final TimetableEntry getOverview() {
        return (this.overview != null) ? this.overview : TimetableEntry.EMPTY;
    }

    public final List<TimetableEntry> getTrips() {
        return (this.trips != null) ? this.trips : Collections.emptyList();
    }

    public boolean isReal() {
        return true;
    }

    public final int getDomain() {
        return this.domain;
    }

    /**
     * Domain 1 maps to one string resource and 2 through 4 share another; 0 or any other code
     * returns null.
     */
    public final String getDomainName(Resources resources) {
        switch (this.domain) {
            case 1:
                return resources.getString(R.string.oepnv_name);
            case 2:
            case 3:
            case 4:
                return resources.getString(R.string.switchh);
            default:
                return null;
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel paramParcel, int paramInt) {
        // The order must match the Parcel constructor: domain, error, overview, then the typed
        // trip list.
        paramParcel.writeInt(this.domain);
        paramParcel.writeParcelable(this.error, paramInt);
        paramParcel.writeParcelable(this.overview, paramInt);
        paramParcel.writeTypedList(this.trips);
    }

    public static final Creator<ScheduleResult> CREATOR = new ScheduleResultCreator();

    ScheduleResult(Parcel parcel) {
        this.domain = parcel.readInt();
        this.error = (ErrorInfo) parcel.readParcelable(ErrorInfo.class.getClassLoader());
        this.overview = (TimetableEntry) parcel.readParcelable(TimetableEntry.class.getClassLoader());
        // Reads each element with TimetableEntry.CREATOR, so every written trip must be a
        // TimetableEntry.
        this.trips = parcel.createTypedArrayList(TimetableEntry.CREATOR);
    }
}
