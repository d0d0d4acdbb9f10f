/*
 * A SharedVehicle whose type is always 1 and whose provider list depends on the provider code:
 * code 2 selects NEXTBIKE_PROVIDERS, and every other code selects STADTRAD_PROVIDERS.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A rental bike; fixed type 1 and sub type 1. Provider code 2 is nextbike, any other StadtRAD (as Station.getProviderName names them).
 */
public class BikeVehicle extends SharedVehicle {

    /**
     * A parcel creator built from the parcel constructor, used when a bike is read back from a
     * Parcel.
     */
    public static final Parcelable.Creator<BikeVehicle> CREATOR = creator(BikeVehicle::new, new BikeVehicle[0]);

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

    public BikeVehicle(Parcel parcel) {
        super(parcel);
    }
}
