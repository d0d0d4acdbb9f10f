/*
 * Wraps a Route as a history entry with a favourite flag and a last-used time, and treats two
 * routes as the same search when their first three points match, whatever their time.
 */
package app.galtador.ui;

import android.os.Parcel;

/**
 * A search of the history: its start, destination and via, marked as a favourite or not.
 */
public final class Timetable extends HistoryEntry<Route> {

    Timetable(Route route, boolean favorite, long used) {
        super(route, favorite, used);
    }

    /**
     * The search as a route with its points; it carries no time.
     */
    public Route getRoute() {
        return value;
    }

    /**
     * The same points make the same search.
     */
    boolean sameSearch(Route other) {
        // Only points 0 to 2 are compared, so the time and the entries play no part: an earlier
        // and a later search between the same points count as one search.
        for (int i = 0; i < 3; i++) {
            if (!ObjectUtils.equal(value.getPoint(i), other.getPoint(i))) {
                return false;
            }
        }
        return true;
    }

    public static final Creator<Timetable> CREATOR = new Creator<Timetable>() {
        @Override
        public Timetable createFromParcel(Parcel source) {
            // Fields are read as route, then favourite as an int where any nonzero value is true,
            // then the used time; the written parcel must keep exactly this order.
            Route route = source.readParcelable(Route.class.getClassLoader());
            return new Timetable(route, source.readInt() != 0, source.readLong());
        }

        @Override
        public Timetable[] newArray(int size) {
            return new Timetable[size];
        }
    };
}
