package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A rental scooter; fixed type 3 and sub type 1.
 */
public class ScooterVehicle extends Vehicle {

    public static final Parcelable.Creator<ScooterVehicle> CREATOR = new Parcelable.Creator<ScooterVehicle>() {
        @Override
        public ScooterVehicle createFromParcel(Parcel parcel) {
            return new ScooterVehicle(parcel);
        }

        @Override
        public ScooterVehicle[] newArray(int length) {
            return new ScooterVehicle[length];
        }
    };

    private static List<String> PROVIDERS = Lists.singletonList(new String[]{"scooter"});

    public final List<String> getProviders() {
        return PROVIDERS;
    }

    public ScooterVehicle() {
    }

    public final int getType() {
        return 3;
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
    public ScooterVehicle(Parcel parcel) {
        super(parcel);
    }
}
