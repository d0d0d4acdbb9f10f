/*
 * Base of real shared vehicles that fixes the sub type at 1 and leaves parceling to Vehicle;
 * creator builds a Parcelable.Creator for a concrete class from its parcel constructor and an
 * empty array of that class.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * A real vehicle of sub type 1 (bike, scooter, car, shuttle); only the provider code is parceled,
 * by Vehicle.
 */
public abstract class SharedVehicle extends Vehicle {

    public SharedVehicle() {
    }

    public SharedVehicle(Parcel parcel) {
        super(parcel);
    }

    public final int getSubType() {
        return 1;
    }

    public final boolean isReal() {
        return true;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a vehicle of one class from its parcel.
     */
    interface FromParcel<T> {
        T create(Parcel parcel);
    }

    /**
     * The CREATOR of a vehicle class: fromParcel rebuilds one, none (an empty array of the class)
     * gives the arrays.
     */
    static <T extends SharedVehicle> Parcelable.Creator<T> creator(FromParcel<T> fromParcel, T[] none) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel parcel) {
                return fromParcel.create(parcel);
            }

            @Override
            public T[] newArray(int length) {
                // Copying the empty typed array to the wanted length yields an array of the
                // concrete class with that many null slots, which generic code cannot create with
                // new T[length].
                return Arrays.copyOf(none, length);
            }
        };
    }
}
