/*
 * Wraps one schedule of a ScheduleResponse by index so it can be used wherever a route is
 * expected: version, trips and km adjustments are read live from the wrapped response, while the
 * request fields held by BaseResponse come from setSource. The view exposes exactly one schedule,
 * at index 0; every other index yields the empty values. Its parcel form keeps the request fields,
 * the whole response and the index.
 */
package app.galtador.ui;

import android.os.Parcel;

import java.util.List;

/**
 * One schedule of a response as a route of its own: its entries are the schedule's connections.
 * The request comes from the source given with setSource.
 */
public final class ScheduleViewImpl extends BaseResponse {

    private final ScheduleResponse response;
    private final int index;

    public ScheduleViewImpl(ScheduleResponse response, int index) {
        this.response = response;
        this.index = index;
    }

    public void setSource(Route source) {
        copyFrom(source);
    }

    @Override
    public int getVersion() {
        return response.getVersion();
    }

    @Override
    public List<TimetableEntry> getTrips() {
        return response.getSchedule(index).getTrips();
    }

    @Override
    public ScheduleResult getSchedule(int i) {
        // Example: for the view of schedule 2, getSchedule(0) is the response's schedule 2 and
        // getSchedule(1) is ScheduleResult.EMPTY.
        return (i == 0) ? response.getSchedule(index) : ScheduleResult.EMPTY;
    }

    @Override
    public Route getScheduleView(int i) {
        return (i == 0) ? this : EMPTY;
    }

    @Override
    public KmAdjustments getKmAdjustments() {
        return response.getKmAdjustments();
    }

    /**
     * Reads in the order writeToParcel writes: base fields, response, index.
     */
    ScheduleViewImpl(Parcel parcel) {
        super(parcel);
        this.response = parcel.readParcelable(ScheduleResponse.class.getClassLoader());
        this.index = parcel.readInt();
    }

    /**
     * The request, then the response and the index; the view is built again from them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(response, flags);
        dest.writeInt(index);
    }

    public static final Creator<ScheduleViewImpl> CREATOR = new Creator<ScheduleViewImpl>() {
        @Override
        public ScheduleViewImpl createFromParcel(Parcel source) {
            return new ScheduleViewImpl(source);
        }

        @Override
        public ScheduleViewImpl[] newArray(int size) {
            return new ScheduleViewImpl[size];
        }
    };
}
