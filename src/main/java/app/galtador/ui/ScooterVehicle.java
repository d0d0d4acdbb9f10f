/*
 * Shared vehicle of fixed type 3 whose provider list is always the single entry "scooter"; the
 * parcel constructor leaves all other state to SharedVehicle.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A rental scooter; fixed type 3 and sub type 1.
 */
public class ScooterVehicle extends SharedVehicle {

    public static final Parcelable.Creator<ScooterVehicle> CREATOR = creator(ScooterVehicle::new, new ScooterVehicle[0]);

    /**
     * One list shared by every instance and handed to every caller.
     */
    private static List<String> PROVIDERS = Lists.singletonList(new String[]{"scooter"});

    public final List<String> getProviders() {
        return PROVIDERS;
    }

    public ScooterVehicle() {
    }

    public final int getType() {
        return 3;
    }

    public ScooterVehicle(Parcel parcel) {
        super(parcel);
    }
}
