/*
 * Stores a route option as a history entry with a favourite flag and a last-used value, and
 * rebuilds it from a parcel.
 */
package app.galtador.ui;

import android.os.Parcel;

/**
 * A point of the history: a point the user searched with, marked as a favourite or not.
 */
public final class Point extends HistoryEntry<RouteOption> {

    public Point(RouteOption point) {
        // A new point is not a favourite and has a used value of 0.
        this(point, false, 0L);
    }

    Point(RouteOption point, boolean favorite, long used) {
        super(point, favorite, used);
    }

    public RouteOption getPoint() {
        return value;
    }

    public RouteOption getRouteOption() {
        return value;
    }

    /**
     * A position rather than a station or name.
     */
    public boolean isAddress() {
        return value.getType() == RouteOption.TYPE_LOCATION;
    }

    public static final Creator<Point> CREATOR = new Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel source) {
            RouteOption point = source.readParcelable(RouteOption.class.getClassLoader());
            // Reads the point, then the favourite flag as an int, then used as a long, so the
            // writing side must put them in this same order.
            return new Point(point, source.readInt() != 0, source.readLong());
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };
}
