/*
 * Station record with an id, a name, contact numbers, a provider code, opening hours and a vehicle
 * list, passed between components as a Parcelable. String getters return empty strings for missing
 * values, while the has methods report whether a value was present. NULL is the placeholder
 * station. equals and hashCode rest only on provider code and station id, so two stations with the
 * same id and provider are equal even when their names differ.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Station implements Parcelable, NullAware {

    public static final Station NULL = new EmptyStation();

    private String stationId;

    private String name;

    private String openings;

    private String phone;

    private String fax;

    /**
     * Defaults to -1, so a station that never had a provider code set differs from codes 1 and 2,
     * which getProviderName recognises.
     */
    private int providerCode = -1;

    private int type;

    private OpeningHours openingHours;

    private int vehicleCount;

    private List<Vehicle> vehicles;

    public static String getProviderName(int providerCode) {
        // Codes 1 and 2 map to fixed provider names; any other code, including the default -1,
        // gives null.
        return (providerCode == 1) ? "StadtRAD" :
                (providerCode == 2) ? "nextbike" : null;
    }

    public Station() {
    }

    public final String getStationId() {
        return (this.stationId != null) ? this.stationId : "";
    }

    public final boolean hasStationId() {
        return this.stationId != null;
    }

    public final String getName() {
        return (this.name != null) ? this.name : "";
    }

    public final boolean hasName() {
        return this.name != null;
    }

    public final String getPhone() {
        return (this.phone != null) ? this.phone : "";
    }

    public final boolean hasPhone() {
        return this.phone != null;
    }

    public final String getFax() {
        return (this.fax != null) ? this.fax : "";
    }

    public final boolean hasFax() {
        return this.fax != null;
    }

    public final int getProviderCode() {
        return this.providerCode;
    }

    public final OpeningHours getOpeningHours() {
        return (this.openingHours != null) ? this.openingHours : OpeningHours.EMPTY;
    }

    public final List<Vehicle> getVehicles() {
        return (List<Vehicle>) ListUtils.emptyIfNull((List) this.vehicles);
    }

    public final int getVehicleCount() {
        // A positive stored count wins; with vehicleCount 0 and three listed vehicles, the result
        // is 3.
        return (this.vehicleCount > 0) ? this.vehicleCount :
                ListUtils.emptyIfNull((List) this.vehicles).size();
    }

    @Override
    public String toString() {
        return "{" + "name=" + this.name + " stationId=" + this.stationId + "}";
    }

    public boolean equals(Object paramObject) {
        if (paramObject == this) return true;
        if (paramObject == null) return false;
        if (getClass() != paramObject.getClass()) return false;
        Station localStation = (Station) paramObject;
        if (this.providerCode != localStation.providerCode) return false;
        if (!ObjectUtils.equal(this.stationId, localStation.stationId)) return false;
        return true;
    }

    public int hashCode() {
        // Mirrors equals: with providerCode -1 and no station id, the hash is 31 * 30 + 0 = 930.
        int i = 31 * (this.providerCode + 31);
        String str = this.stationId;
        int j = 0;
        if (str != null) j = str.hashCode();
        return j + i;
    }

    public boolean isReal() {
        return true;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel paramParcel, int paramInt) {
        // The order must match the Parcel constructor exactly; openingHours is not written, so a
        // station rebuilt from a Parcel reports OpeningHours.EMPTY.
        paramParcel.writeInt(this.type);
        paramParcel.writeString(this.stationId);
        paramParcel.writeString(this.name);
        paramParcel.writeString(this.openings);
        paramParcel.writeString(this.phone);
        paramParcel.writeString(this.fax);
        paramParcel.writeInt(this.providerCode);
        paramParcel.writeInt(this.vehicleCount);
        ParcelUtils.writeList(paramParcel, this.vehicles, paramInt);
    }

    public static final Creator<Station> CREATOR = new StationCreator();

    public Station(Parcel parcel) {
        this.type = parcel.readInt();
        this.stationId = parcel.readString();
        this.name = parcel.readString();
        this.openings = parcel.readString();
        this.phone = parcel.readString();
        this.fax = parcel.readString();
        this.providerCode = parcel.readInt();
        this.vehicleCount = parcel.readInt();
        this.vehicles = (List) ParcelUtils.readList(parcel, Vehicle.class.getClassLoader());
    }
}
