/*
 * Helpers around Android Parcels. copy deep-copies a Parcelable by writing it into a caller-owned
 * parcel and reading it back. writeList and readList form a pair: a leading int count, or -1 for
 * null, precedes the items, so data written by writeList must be read with readList in the same
 * position of the parcel.
 */
package de.rendavia.mticket.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcel helpers.
 */
public class ParcelUtils {

    /**
     * Copies a Parcelable by writing it into the given parcel and reading it back. The parcel is
     * emptied first, so one parcel can serve several copies; the caller recycles it.
     *
     * @return the copy, null for null
     */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T copy(Parcel parcel, T value, ClassLoader classLoader) {
        // Resetting size and position discards the bytes of a previous copy, so the read below
        // starts at this value and not at older data.
        parcel.setDataSize(0);
        parcel.setDataPosition(0);
        parcel.writeParcelable(value, 0);
        // Rewinding to 0 lets readParcelable read back exactly what writeParcelable just wrote.
        parcel.setDataPosition(0);
        return (T) parcel.readParcelable(classLoader);
    }

    /**
     * Writes a list of Parcelables: its size (-1 for null), then each item.
     */
    public static void writeList(Parcel dest, List<? extends Parcelable> list, int flags) {
        if (list == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(list.size());
        for (Parcelable item : list) {
            dest.writeParcelable(item, flags);
        }
    }

    /**
     * Reads a list written by {@link #writeList}.
     *
     * @return the list, null if null was written
     */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> List<T> readList(Parcel in, ClassLoader classLoader) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        List<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add((T) in.readParcelable(classLoader));
        }
        return list;
    }
}
