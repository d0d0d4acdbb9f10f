package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * An on-demand shuttle; fixed type 5 and sub type 1.
 */
public class ShuttleVehicle extends Vehicle {

    public static final Parcelable.Creator<ShuttleVehicle> CREATOR = new Parcelable.Creator<ShuttleVehicle>() {
        @Override
        public ShuttleVehicle createFromParcel(Parcel parcel) {
            return new ShuttleVehicle(parcel);
        }

        @Override
        public ShuttleVehicle[] newArray(int length) {
            return new ShuttleVehicle[length];
        }
    };

    private static List<String> PROVIDERS = Lists.singletonList(new String[]{"shuttle"});

    public final List<String> getProviders() {
        return PROVIDERS;
    }

    public ShuttleVehicle() {
    }

    public final int getType() {
        return 5;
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
     * Only the provider code is restored, by Vehicle.
     */
    public ShuttleVehicle(Parcel parcel) {
        super(parcel);
    }
}
