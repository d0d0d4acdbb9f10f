/*
 * Base of every journey answer, which also holds its own request: three points, their candidate
 * lists, the search time and the departing flag. Answer methods return empty defaults that
 * subclasses override. Many methods are aliases, so getEntries, getConnection, getLeg and
 * getEntryDetails all read getTrips. Only the points, time and flag go into a Parcel; candidates
 * are not written and come back empty.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A journey request and what the content server answered to it. The request is its points
 * (0 start, 1 destination, 2 via), its time (0 means now) and whether that is the departure or
 * the arrival time; the answer is its schedules, each a list of connections, and for a point the
 * server could not tell apart, the candidate stations to choose from.
 */
public abstract class Route implements Parcelable, NullAware {

    /**
     * Used where no route exists: isReal() is false, so isValid() is false and fragments can use
     * it instead of null.
     */
    public static final Route EMPTY = new EmptyRoute();

    /**
     * Transient keeps these out of Java serialization and Gson's default field mapping. Indices
     * are 0 start, 1 destination and 2 via, and any other index throws.
     */
    private transient RouteOption[] points = new RouteOption[3];
    private transient List<List<RouteOption>> candidates = newCandidates();
    private transient long time;
    private transient boolean departure = true;

    protected Route() {
    }

    protected Route(Parcel parcel) {
        // Field initializers run before this body, so points and candidates already exist; the
        // read order must match writeToParcel.
        for (int i = 0; i < points.length; i++) {
            points[i] = parcel.readParcelable(RouteOption.class.getClassLoader());
        }
        this.time = parcel.readLong();
        this.departure = parcel.readInt() != 0;
    }

    private static List<List<RouteOption>> newCandidates() {
        List<List<RouteOption>> lists = new ArrayList<>(3);
        for (int i = 0; i < 3; i++) {
            lists.add(new ArrayList<RouteOption>());
        }
        return lists;
    }

    /**
     * The kind of answer: 0 a timetable, 1 a ticket route (points only).
     */
    public abstract int getVersion();

    @Override
    public boolean isReal() {
        return true;
    }

    /**
     * Whether this is an answer of the content server.
     */
    public final boolean isValid() {
        return isReal();
    }

    // Request
    // -------

    /**
     * Null when the point is not set.
     */
    public final RouteOption getPoint(int index) {
        return points[index];
    }

    public final RouteOption getOption(int index) {
        return getPoint(index);
    }

    public final boolean hasPoint(int index) {
        return points[index] != null;
    }

    public final boolean hasOption(int index) {
        return hasPoint(index);
    }

    public final void setPoint(RouteOption point, int index) {
        points[index] = point;
    }

    /**
     * The stations the user chooses among for a point; empty when the point is clear.
     */
    public final List<RouteOption> getCandidates(int index) {
        // Throws for an index outside 0 to 2, since there are exactly three lists.
        return candidates.get(index);
    }

    /**
     * The requested time in milliseconds; 0 means now.
     */
    public final long getTime() {
        return time;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    public final boolean hasSearchTime() {
        // Zero means now, so getRequestTime ignores the stored value in that case.
        return time != 0L;
    }

    public final boolean isDeparture() {
        return departure;
    }

    public final void setDeparture(boolean departure) {
        this.departure = departure;
    }

    public final DateTime getRequestTime() {
        return hasSearchTime() ? new DateTime(time) : new DateTime();
    }

    /**
     * The request this answer belongs to: a route carries its own request.
     */
    public final Route getRequest() {
        // Returns itself, so code that asks an answer for its request reads the same points and
        // time.
        return this;
    }

    /**
     * Copies the request (points, candidates, time, departing or arriving).
     */
    public void copyFrom(Route other) {
        // Points are shared references, not copies; the candidate lists are refilled in place so
        // other holders of them see the new entries.
        for (int i = 0; i < points.length; i++) {
            points[i] = other.points[i];
            List<RouteOption> list = candidates.get(i);
            List<RouteOption> otherList = other.candidates.get(i);
            // Guards copying from itself: with the same list, clear() would empty the source
            // before addAll.
            if (list != otherList) {
                list.clear();
                list.addAll(otherList);
            }
        }
        this.time = other.time;
        this.departure = other.departure;
    }

    // Answer
    // ------

    public void clearSchedules() {
    }

    public void clearAdjustments() {
    }

    /**
     * One entry per schedule (its overview), or the connections of a single schedule's view.
     */
    public List<TimetableEntry> getTrips() {
        return Collections.emptyList();
    }

    /**
     * ScheduleResult.EMPTY when there is no such schedule.
     */
    public ScheduleResult getSchedule(int index) {
        return ScheduleResult.EMPTY;
    }

    public final ScheduleResult getResult(int index) {
        return getSchedule(index);
    }

    public final int getScheduleCount() {
        int count = 0;
        // Counts from 0 until getSchedule returns a result whose isReal() is false, so subclasses
        // must return such a result past their last schedule or this loop does not end. With two
        // schedules it checks 0 and 1 and stops at 2.
        while (getSchedule(count).isReal()) {
            count++;
        }
        return count;
    }

    /**
     * The connections of one schedule as a route of their own.
     */
    public Route getScheduleView(int index) {
        return EMPTY;
    }

    public int getCount() {
        return getTrips().size();
    }

    public final List<TimetableEntry> getEntries() {
        return getTrips();
    }

    public final int getEntryCount() {
        return getEntries().size();
    }

    public final TimetableEntry getEntryDetails(int index) {
        // Throws IndexOutOfBoundsException for a bad index, as getConnection and getLeg also do.
        return getEntries().get(index);
    }

    public final TimetableEntry getConnection(int index) {
        return getEntries().get(index);
    }

    public final TimetableEntry getLeg(int index) {
        return getEntries().get(index);
    }

    /**
     * The schedule the entries come from, for its provider's name.
     */
    public final ScheduleResult getDisplayInfo() {
        // Always schedule 0, even on a view of another schedule.
        return getSchedule(0);
    }

    public KmAdjustments getKmAdjustments() {
        return KmAdjustments.EMPTY;
    }

    /**
     * Does nothing in this class; setAdjustments forwards here.
     */
    public void setKmAdjustments(KmAdjustments adjustments) {
    }

    public final KmAdjustments getAdjustments() {
        return getKmAdjustments();
    }

    public final void setAdjustments(KmAdjustments adjustments) {
        setKmAdjustments(adjustments);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Points, time, departing flag; the Parcel constructor reads them in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null point is written as a null Parcelable, so unset points stay unset after reading.
        for (RouteOption point : points) {
            dest.writeParcelable(point, flags);
        }
        dest.writeLong(time);
        // Written as an int and read back as departing when nonzero.
        dest.writeInt(departure ? 1 : 0);
    }

    /**
     * Backs Route.EMPTY: no points, no answer; isReal() is false.
     */
    private static final class EmptyRoute extends BaseResponse {
        /**
         * Reports version 0, the timetable kind, while isReal stays false.
         */
        @Override
        public int getVersion() {
            return 0;
        }

        @Override
        public boolean isReal() {
            return false;
        }
    }
}
