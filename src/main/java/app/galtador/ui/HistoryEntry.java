/*
 * Base of parcelable history entries that pair a searched value with a favourite flag and a
 * last-used time in milliseconds; reading a parcel back is left to each subclass.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of the history (a Point or a Timetable): what the user searched with, marked as a
 * favourite or not.
 */
public abstract class HistoryEntry<T extends Parcelable> implements Parcelable {

    final T value;
    private boolean favorite;
    private long used;

    HistoryEntry(T value, boolean favorite, long used) {
        this.value = value;
        this.favorite = favorite;
        this.used = used;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * When the entry was last searched with, in milliseconds.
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
        // A subclass must read in this same order: the value, the favourite flag as 1 or 0, then
        // the time.
        dest.writeParcelable(value, flags);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeLong(used);
    }
}
