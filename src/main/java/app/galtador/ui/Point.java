package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point of the history: a point the user searched with, marked as a favourite or not.
 */
public final class Point implements Parcelable {

    private final RouteOption point;
    private boolean favorite;
    private long used;

    public Point(RouteOption point) {
        this(point, false, 0L);
    }

    Point(RouteOption point, boolean favorite, long used) {
        this.point = point;
        this.favorite = favorite;
        this.used = used;
    }

    public RouteOption getPoint() {
        return point;
    }

    public RouteOption getRouteOption() {
        return point;
    }

    /**
     * A position rather than a station or name.
     */
    public boolean isAddress() {
        return point.getType() == RouteOption.TYPE_LOCATION;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * When the point was last searched with, in milliseconds.
     */
    long getUsed() {
        return used;
    }

    void setUsed(long used) {
        this.used = used;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(point, flags);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeLong(used);
    }

    public static final Creator<Point> CREATOR = new Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel source) {
            RouteOption point = source.readParcelable(RouteOption.class.getClassLoader());
            return new Point(point, source.readInt() != 0, source.readLong());
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };
}
