/*
 * A SharedVehicle whose type is always 4, with one fixed provider list; CREATOR restores it from a
 * Parcel.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A shared car; fixed type 4 and sub type 1.
 */
public class CarVehicle extends SharedVehicle {

    public static final Parcelable.Creator<CarVehicle> CREATOR = creator(CarVehicle::new, new CarVehicle[0]);

    /**
     * Shared by every instance; the list holds a single provider name.
     */
    private static List<String> PROVIDERS = Lists.singletonList(new String[]{"carsharing"});

    public final List<String> getProviders() {
        return PROVIDERS;
    }

    public CarVehicle() {
    }

    public final int getType() {
        return 4;
    }

    public CarVehicle(Parcel parcel) {
        super(parcel);
    }
}
