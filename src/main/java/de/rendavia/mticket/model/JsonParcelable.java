/*
 * Lets a model cross a Parcel as one JSON string. writeToParcel writes the whole model through the
 * shared Gson instance. A subclass's CREATOR, built as a Creator of its own class, reads that
 * string back into the class.
 */
package de.rendavia.mticket.model;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.common.GsonProvider;

import java.lang.reflect.Array;

/**
 * A model that travels in a parcel as its JSON; its CREATOR is a JsonParcelable.Creator of its class.
 */
public abstract class JsonParcelable implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GsonProvider.getGson().toJson(this));
    }

    /**
     * Reads a model of the given class back from its JSON.
     */
    public static class Creator<T> implements Parcelable.Creator<T> {

        private final Class<T> type;

        public Creator(Class<T> type) {
            this.type = type;
        }

        @Override
        public T createFromParcel(Parcel in) {
            // Reads the single string writeToParcel wrote; the class given to the constructor must
            // be the class that was written.
            return GsonProvider.getGson().fromJson(in.readString(), type);
        }

        @Override
        @SuppressWarnings("unchecked")
        public T[] newArray(int size) {
            // Reflection is needed because a generic T[] can't be created with new.
            return (T[]) Array.newInstance(type, size);
        }
    }
}
