/*
 * Taxi vehicle with type 2 and subtype 3, whose provider list depends on the provider code: codes
 * 2 and 3 select their own single-entry lists, and any other code selects the default list. Its
 * Parcel data is only the inherited provider code.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TaxiVehicle extends Vehicle {

    public static final Parcelable.Creator<TaxiVehicle> CREATOR = new TaxiVehicleCreator();

    private static List<String> MYTAXI_PROVIDERS = Lists.singletonList(new String[]{"mytaxi"});

    private static List<String> TAXIBERLIN_PROVIDERS = Lists.singletonList(new String[]{"taxiberlin"});

    private static List<String> TAXIHAMBURG_PROVIDERS = Lists.singletonList(new String[]{"taxihamburg"});

    public TaxiVehicle() {
    }

    public final List<String> getProviders() {
        switch (getProviderCode()) {
            case 2:
                return TAXIBERLIN_PROVIDERS;
            case 3:
                return TAXIHAMBURG_PROVIDERS;
            default:
                return MYTAXI_PROVIDERS;
        }
    }

    public final int getType() {
        // Matches case 2 in Vehicle.getVehicleClass, so this value and that mapping must change
        // together.
        return 2;
    }

    public final int getSubType() {
        return 3;
    }

    public final boolean isReal() {
        return true;
    }

    public int describeContents() {
        return 0;
    }

    public TaxiVehicle(Parcel parcel) {
        super(parcel);
    }
}
