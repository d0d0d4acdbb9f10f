package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A rental bike; fixed type 1 and sub type 1. Provider code 2 is nextbike, any other StadtRAD (as Station.getProviderName names them).
 */
public class BikeVehicle extends Vehicle {

    public static final Parcelable.Creator<BikeVehicle> CREATOR = new Parcelable.Creator<BikeVehicle>() {
        @Override
        public BikeVehicle createFromParcel(Parcel parcel) {
            return new BikeVehicle(parcel);
        }

        @Override
        public BikeVehicle[] newArray(int length) {
            return new BikeVehicle[length];
        }
    };

    private static List<String> STADTRAD_PROVIDERS = Lists.singletonList(new String[]{"stadtrad"});

    private static List<String> NEXTBIKE_PROVIDERS = Lists.singletonList(new String[]{"nextbike"});

    public final List<String> getProviders() {
        return (getProviderCode() == 2) ? NEXTBIKE_PROVIDERS : STADTRAD_PROVIDERS;
    }

    public BikeVehicle() {
    }

    public final int getType() {
        return 1;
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
    public BikeVehicle(Parcel parcel) {
        super(parcel);
    }
}
