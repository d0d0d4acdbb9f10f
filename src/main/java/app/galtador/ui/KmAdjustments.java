/*
 * Holds the walk adjustments read from JSON, with a missing list treated as empty. Parcelling
 * writes the whole object, nested Adjustment entries included, as a single JSON string through
 * TimetableEntry.GSON, and CREATOR reads it back with the same Gson, so nothing is written field
 * by field.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

/**
 * How the content server adjusted the points of a request: a point given by coordinates is
 * reached on foot from the nearest station, and each such walk is listed with its distance.
 */
public class KmAdjustments implements Parcelable {

    /**
     * A shared instance with no items; isEmpty is true for it.
     */
    public static final KmAdjustments EMPTY = new KmAdjustments();

    private List<Adjustment> items;

    public final List<Adjustment> getItems() {
        // items is null for EMPTY and when the JSON has no such field; callers then get an
        // immutable empty list instead.
        return (items != null) ? items : Collections.<Adjustment>emptyList();
    }

    public final boolean isEmpty() {
        return getItems().isEmpty();
    }

    /**
     * A walk between a point of the request (0 start, 1 destination, 2 via) and a station.
     */
    public static final class Adjustment {
        /**
         * Set only by Gson from the JSON; there are no setters.
         */
        private int point;
        private RouteOption station;
        private int meters;

        public int getPoint() {
            return point;
        }

        public RouteOption getStation() {
            return station;
        }

        public int getMeters() {
            return meters;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to the JSON form must be matched in createFromParcel, which parses the same
        // single string.
        dest.writeString(TimetableEntry.GSON.toJson(this));
    }

    public static final Creator<KmAdjustments> CREATOR = new Creator<KmAdjustments>() {
        @Override
        public KmAdjustments createFromParcel(Parcel source) {
            return TimetableEntry.GSON.fromJson(source.readString(), KmAdjustments.class);
        }

        @Override
        public KmAdjustments[] newArray(int size) {
            return new KmAdjustments[size];
        }
    };
}
