package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A search of the history: its start, destination and via, marked as a favourite or not.
 */
public final class Timetable implements Parcelable {

    private final Route route;
    private boolean favorite;
    private long used;

    Timetable(Route route, boolean favorite, long used) {
        this.route = route;
        this.favorite = favorite;
        this.used = used;
    }

    /**
     * The search as a route with its points; it carries no time.
     */
    public Route getRoute() {
        return route;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    long getUsed() {
        return used;
    }

    void setUsed(long used) {
        this.used = used;
    }

    /**
     * The same points make the same search.
     */
    boolean sameSearch(Route other) {
        for (int i = 0; i < 3; i++) {
            if (!ObjectUtils.equal(route.getPoint(i), other.getPoint(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(route, flags);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeLong(used);
    }

    public static final Creator<Timetable> CREATOR = new Creator<Timetable>() {
        @Override
        public Timetable createFromParcel(Parcel source) {
            Route route = source.readParcelable(Route.class.getClassLoader());
            return new Timetable(route, source.readInt() != 0, source.readLong());
        }

        @Override
        public Timetable[] newArray(int size) {
            return new Timetable[size];
        }
    };
}
