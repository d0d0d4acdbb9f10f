package de.rendavia.mticket;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.model.location.PlaceLocation;

/**
 * Represents a MobileShop location in a manner independent of the concrete API protocol
 * or model
 */
public class MobileShopLocation implements Parcelable, TICKeosMobileShopLocation {
    public static final Creator<MobileShopLocation> CREATOR = new MobileShopLocationCreator();

    private int mType;
    private String mIdentifier, mName, mRegion;
    private Location mGeoLocation;

    public MobileShopLocation(PlaceLocation location) {
        mType = location.getType();
        mIdentifier = location.getId();
        mName = location.getName();
        mRegion = location.getRegion();

        // The geo location is set only when coordinates exist. Otherwise getTMSGeoLocation returns
        // null.
        if (location.hasCoordinates()) {
            // "mobileshop" is just the provider name recorded on the Location.
            Location loc = new Location("mobileshop");
            loc.setLatitude(location.getLat());
            loc.setLongitude(location.getLon());
            mGeoLocation = loc;
        } else {
            mGeoLocation = null;
        }
    }

    /**
     * Creates a copy of the given location
     *
     * @param location location to copy
     */
    public MobileShopLocation(TICKeosMobileShopLocation location) {
        mType = location.getTMSType();
        mIdentifier = location.getTMSIdentifier();
        mName = location.getTMSName();
        mRegion = location.getTMSRegion();

        Location loc = location.getTMSGeoLocation();
        // A new Location is built from the source, so changing one object's coordinates does not
        // affect the other.
        mGeoLocation = (loc != null ? new Location(loc) : null);
    }

    /**
     * The read order must match writeToParcel exactly: the int type, then identifier, name and
     * region, then the Location.
     */
    public MobileShopLocation(Parcel p) {
        mType = p.readInt();
        mIdentifier = p.readString();
        mName = p.readString();
        mRegion = p.readString();
        // Uses the platform class loader because Location is a framework class. A null Location
        // reads back as null.
        mGeoLocation = p.readParcelable(Location.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the coordinates associated with the location
     *
     * @return location coordinates or null if not available
     */
    @Override
    public Location getTMSGeoLocation() {
        return mGeoLocation;
    }

    /**
     * Returns the unique identifier of the location
     *
     * @return unique identifier
     */
    @Override
    public String getTMSIdentifier() {
        return mIdentifier;
    }

    /**
     * Returns the user-readable name of the location
     *
     * @return location name
     */
    @Override
    public String getTMSName() {
        return mName;
    }

    /**
     * Returns the user-readable name of the region where the location is situated
     *
     * @return region name
     */
    @Override
    public String getTMSRegion() {
        return mRegion;
    }

    /**
     * Returns the identifier for the location type
     *
     * @return location type identifier
     */
    @Override
    public int getTMSType() {
        return mType;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // The field order here is the wire format read by the Parcel constructor. Reordering one
        // side breaks unparceling.
        p.writeInt(mType);
        p.writeString(mIdentifier);
        p.writeString(mName);
        p.writeString(mRegion);
        p.writeParcelable(mGeoLocation, flags);
    }
}
