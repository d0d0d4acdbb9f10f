package de.rendavia.mticket;

import android.location.Location;

/**
 * A location as the host app hands it to the library (for example the result of its location
 * picker), independent of the library's own location model.
 */
public interface TICKeosMobileShopLocation {

    /**
     * @return coordinates of the location, or null if not available
     */
    Location getTMSGeoLocation();

    /**
     * @return unique identifier of the location
     */
    String getTMSIdentifier();

    /**
     * @return user-readable name of the location
     */
    String getTMSName();

    /**
     * @return user-readable name of the region of the location
     */
    String getTMSRegion();

    /**
     * @return identifier of the location type
     */
    int getTMSType();
}
