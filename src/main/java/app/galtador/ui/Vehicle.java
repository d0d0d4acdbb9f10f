/*
 * Base for vehicle kinds chosen by a numeric type code through getVehicleClass. Subclasses supply
 * type, subtype and provider list, while the base keeps the provider code, which is the only field
 * written to a Parcel here. equals and hashCode combine type, subtype and provider code, and
 * getProvider looks up a ProviderInfo in ProviderRegistry by subtype and provider code.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public abstract class Vehicle implements Parcelable, NullAware {

    public static final Vehicle NULL = new EmptyVehicle();

    private int providerCode;

    /**
     * Set from the subclass's getType during base construction, before subclass field initializers
     * run; an override that read subclass fields would see their default values here.
     */
    private int type = getType();

    public static Class<? extends Vehicle> getVehicleClass(int type) {
        switch (type) {
            case 1:
                return BikeVehicle.class;
            case 2:
                return TaxiVehicle.class;
            case 3:
                return ScooterVehicle.class;
            case 4:
                return CarVehicle.class;
            case 5:
                return ShuttleVehicle.class;
            default:
                // Unknown codes give null, so callers must handle a missing class.
                return null;
        }
    }

    public Vehicle() {
    }

    public abstract int getType();

    public abstract int getSubType();

    public final int getProviderCode() {
        return this.providerCode;
    }

    public abstract List<String> getProviders();

    public final ProviderInfo getProvider() {
        return ProviderRegistry.getInstance().findProvider(getSubType(), this.providerCode);
    }

    public boolean equals(Object paramObject) {
        if (paramObject == this) return true;
        if (paramObject == null) return false;
        if (getClass() != paramObject.getClass()) return false;
        Vehicle localVehicle = (Vehicle) paramObject;
        if (this.type != localVehicle.type) return false;
        if (getSubType() != localVehicle.getSubType()) return false;
        if (this.providerCode != localVehicle.providerCode) return false;
        return true;
    }

    public int hashCode() {
        // For a taxi with provider code 2: 31 * (31 * (31 + 2) + 3) + 2 = 31808.
        return 31 * (31 * (31 + this.type) + getSubType()) + this.providerCode;
    }

    public void writeToParcel(Parcel paramParcel, int paramInt) {
        // Only the provider code is written; type is recomputed by getType when the Parcel
        // constructor runs.
        paramParcel.writeInt(this.providerCode);
    }

    public Vehicle(Parcel paramParcel) {
        this.providerCode = paramParcel.readInt();
    }

    static final class EmptyVehicle extends Vehicle {
        /**
         * Rebuilds to the shared Vehicle.NULL, so an empty vehicle that round-trips through a
         * Parcel still satisfies the identity-based equals.
         */
        public static final Parcelable.Creator<Vehicle> CREATOR = new VehicleCreator();

        @Override
        public final int getType() {
            return -1;
        }

        @Override
        public final int getSubType() {
            return -1;
        }

        @Override
        public final List<String> getProviders() {
            return null;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final boolean isReal() {
            return false;
        }

        @Override
        public final boolean equals(Object obj) {
            // Identity only, so NULL equals nothing but itself.
            return obj == this;
        }

        @Override
        public final int hashCode() {
            return 0;
        }
    }
}
