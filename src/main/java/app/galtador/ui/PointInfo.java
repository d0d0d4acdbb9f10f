/*
 * Wraps one route option so it can travel in a parcel: writeToParcel stores it as a nested
 * parcelable, and the creator reads it back with RouteOption's class loader.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The point a start page shows, e.g. on the map.
 */
public final class PointInfo implements Parcelable {

    private final RouteOption point;

    public PointInfo(RouteOption point) {
        this.point = point;
    }

    public RouteOption getPoint() {
        return point;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(point, flags);
    }

    public static final Creator<PointInfo> CREATOR = new Creator<PointInfo>() {
        @Override
        public PointInfo createFromParcel(Parcel source) {
            // The class loader is needed to rebuild the concrete RouteOption class from the
            // parcel.
            return new PointInfo((RouteOption) source.readParcelable(RouteOption.class.getClassLoader()));
        }

        @Override
        public PointInfo[] newArray(int size) {
            return new PointInfo[size];
        }
    };
}
