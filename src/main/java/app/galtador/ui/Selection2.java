/*
 * Merges several Route answers into one BaseResponse view: add keeps the routes in order and lets
 * the first one fill the base fields, and the schedule getters treat the routes' schedules as one
 * list indexed across them. Parceling writes the base fields, then the route count and each route,
 * and the parcel constructor reads them back in that same order.
 */
package app.galtador.ui;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * The verified answers of one request gathered as one route: the first answer gives the request,
 * and the schedules of all answers follow each other. getCount() is the number of answers.
 */
public final class Selection2 extends BaseResponse {

    private final List<Route> routes = new ArrayList<>();

    public Selection2() {
    }

    Selection2(Parcel parcel) {
        super(parcel);
        int count = parcel.readInt();
        for (int i = 0; i < count; i++) {
            routes.add((Route) parcel.readParcelable(Route.class.getClassLoader()));
        }
    }

    public void add(Route route) {
        if (routes.isEmpty()) {
            // Only the first route fills the inherited fields, so later routes add schedules and
            // trips but never change the request shown.
            copyFrom(route);
        }
        routes.add(route);
    }

    public void clear() {
        routes.clear();
    }

    @Override
    public int getCount() {
        return routes.size();
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public List<TimetableEntry> getTrips() {
        List<TimetableEntry> trips = new ArrayList<>();
        for (Route route : routes) {
            trips.addAll(route.getTrips());
        }
        return trips;
    }

    @Override
    public ScheduleResult getSchedule(int index) {
        // Walks the routes, subtracting each schedule count until the index falls inside one; with
        // counts 3 and 2, index 4 becomes 1 in the second route, and index 5 or more gives
        // ScheduleResult.EMPTY.
        for (Route route : routes) {
            int count = route.getScheduleCount();
            if (index < count) {
                return route.getSchedule(index);
            }
            index -= count;
        }
        return ScheduleResult.EMPTY;
    }

    @Override
    public Route getScheduleView(int index) {
        for (Route route : routes) {
            int count = route.getScheduleCount();
            if (index < count) {
                return route.getScheduleView(index);
            }
            index -= count;
        }
        return EMPTY;
    }

    @Override
    public KmAdjustments getKmAdjustments() {
        // Only the first route's adjustments are used and those of later routes are ignored; with
        // no routes the shared empty value is returned.
        return routes.isEmpty() ? KmAdjustments.EMPTY : routes.get(0).getKmAdjustments();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(routes.size());
        for (Route route : routes) {
            dest.writeParcelable(route, flags);
        }
    }

    public static final Creator<Selection2> CREATOR = new Creator<Selection2>() {
        @Override
        public Selection2 createFromParcel(Parcel source) {
            return new Selection2(source);
        }

        @Override
        public Selection2[] newArray(int size) {
            return new Selection2[size];
        }
    };
}
