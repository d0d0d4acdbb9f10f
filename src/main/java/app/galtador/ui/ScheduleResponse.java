/*
 * Response holding one ScheduleResult per schedule plus KM adjustments, on top of BaseResponse and
 * with Parcel support. getTrips is a live list of each schedule's overview, getSchedule returns
 * ScheduleResult.EMPTY for an index out of range, and each clear method drops local state after
 * the parent's. When there is exactly one schedule, getCount delegates to that schedule's view.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;

public class ScheduleResponse extends BaseResponse {

    /**
     * Created in every constructor; it reads kmSchedules on each call, so clearing or replacing
     * the array shows up without rebuilding the list.
     */
    private transient ScheduleList scheduleList = new ScheduleList();

    private int responseId;

    private ScheduleResult[] kmSchedules;

    private KmAdjustments kmAdjustments;

    public ScheduleResponse() {
    }

    @Override
    public final int getVersion() {
        return 0;
    }

    @Override
    public final void clearSchedules() {
        super.clearSchedules();
        this.kmSchedules = null;
    }

    @Override
    public final void clearAdjustments() {
        super.clearAdjustments();
        this.kmAdjustments = null;
    }

    @Override
    public final List<TimetableEntry> getTrips() {
        return this.scheduleList;
    }

    public final ScheduleResult[] getKmSchedules() {
        return (this.kmSchedules != null) ? this.kmSchedules : ScheduleResult.EMPTY_ARRAY;
    }

    @Override
    public final Route getScheduleView(int index) {
        ScheduleViewImpl view = new ScheduleViewImpl(this, index);
        view.setSource(this);
        return view;
    }

    @Override
    public final ScheduleResult getSchedule(int index) {
        ScheduleResult[] schedules = getKmSchedules();
        // With two schedules, index 2 or -1 returns ScheduleResult.EMPTY instead of throwing.
        return (index >= 0 && index < schedules.length) ? schedules[index] : ScheduleResult.EMPTY;
    }

    @Override
    public final int getCount() {
        // With one schedule the count comes from getScheduleView(0); with zero or several,
        // BaseResponse decides.
        return (getKmSchedules().length == 1) ? getScheduleView(0).getCount() : super.getCount();
    }

    @Override
    public final KmAdjustments getKmAdjustments() {
        return (this.kmAdjustments != null) ? this.kmAdjustments : KmAdjustments.EMPTY;
    }

    @Override
    public final void setKmAdjustments(KmAdjustments adjustments) {
        this.kmAdjustments = adjustments;
    }

    @Override
    public final void copyFrom(Route other) {
        super.copyFrom(other);
        this.kmAdjustments = other.getKmAdjustments();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel paramParcel, int paramInt) {
        // Parent data goes first, then responseId, the schedules and the adjustments; the Parcel
        // constructor reads in this exact order.
        super.writeToParcel(paramParcel, paramInt);
        paramParcel.writeInt(this.responseId);
        paramParcel.writeParcelableArray(this.kmSchedules, paramInt);
        paramParcel.writeParcelable(this.kmAdjustments, paramInt);
    }

    public static final Creator<ScheduleResponse> CREATOR = new ScheduleResponseCreator();

    public ScheduleResponse(Parcel parcel) {
        super(parcel);
        this.responseId = parcel.readInt();

        // readParcelableArray yields Parcelable[], so the elements are copied into a
        // ScheduleResult[]; a null array leaves kmSchedules null, and getKmSchedules then reports
        // an empty array.
        Parcelable[] parcelables = parcel.readParcelableArray(ScheduleResult.class
                .getClassLoader());
        if (parcelables != null) {
            ScheduleResult[] scheduleResults = new ScheduleResult[parcelables.length];
            System.arraycopy(parcelables, 0, scheduleResults, 0, parcelables.length);
            this.kmSchedules = scheduleResults;
        }

        this.kmAdjustments = (KmAdjustments) parcel.readParcelable(KmAdjustments.class
                .getClassLoader());
    }

    final class ScheduleList extends AbstractList implements RandomAccess {
        @Override
        public final int size() {
            return ScheduleResponse.this.getKmSchedules().length;
        }

        @Override
        public final Object get(int i) {
            // The index is not range-checked here; valid indices run from 0 to size() - 1.
            return ScheduleResponse.this.getKmSchedules()[i].getOverview();
        }
    }
}
