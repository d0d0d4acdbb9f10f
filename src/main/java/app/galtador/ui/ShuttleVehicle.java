/*
 * Concrete shared vehicle of type 5 whose CREATOR is made by SharedVehicle.creator from the parcel
 * constructor; all instances return the same one-element provider list, built once for the class.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * An on-demand shuttle; fixed type 5 and sub type 1.
 */
public class ShuttleVehicle extends SharedVehicle {

    public static final Parcelable.Creator<ShuttleVehicle> CREATOR = creator(ShuttleVehicle::new, new ShuttleVehicle[0]);

    private static List<String> PROVIDERS = Lists.singletonList(new String[]{"shuttle"});

    public final List<String> getProviders() {
        return PROVIDERS;
    }

    public ShuttleVehicle() {
    }

    public final int getType() {
        return 5;
    }

    public ShuttleVehicle(Parcel parcel) {
        super(parcel);
    }
}
