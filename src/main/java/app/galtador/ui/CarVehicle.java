package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A shared car; fixed type 4 and sub type 1.
 */
public class CarVehicle extends Vehicle {

    public static final Parcelable.Creator<CarVehicle> CREATOR = new Parcelable.Creator<CarVehicle>() {
        @Override
        public CarVehicle createFromParcel(Parcel parcel) {
            return new CarVehicle(parcel);
        }

        @Override
        public CarVehicle[] newArray(int length) {
            return new CarVehicle[length];
        }
    };

    private static List<String> PROVIDERS = Lists.singletonList(new String[]{"carsharing"});

    public final List<String> getProviders() {
        return PROVIDERS;
    }

    public CarVehicle() {
    }

    public final int getType() {
        return 4;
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
    public CarVehicle(Parcel parcel) {
        super(parcel);
    }
}
