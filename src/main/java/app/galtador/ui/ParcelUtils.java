/*
 * Writes a list as its size followed by each item, and reads it back in the same order; the -1
 * marker brings a null list back as null, separate from an empty one.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes and reads lists of parcelables with a leading size; a null list is written as -1.
 */
public final class ParcelUtils {

    private ParcelUtils() {
    }

    public static void writeList(Parcel parcel, List<? extends Parcelable> list, int flags) {
        if (list == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(list.size());
        for (Parcelable item : list) {
            parcel.writeParcelable(item, flags);
        }
    }

    public static List<Parcelable> readList(Parcel parcel, ClassLoader loader) {
        // A list of two items reads 2 and then two parcelables; any negative count gives null.
        int size = parcel.readInt();
        if (size < 0) {
            return null;
        }
        List<Parcelable> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(parcel.readParcelable(loader));
        }
        return list;
    }
}
