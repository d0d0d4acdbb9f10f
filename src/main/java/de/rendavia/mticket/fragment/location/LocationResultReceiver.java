package de.rendavia.mticket.fragment.location;

import de.rendavia.mticket.model.location.PlaceLocation;

import java.util.List;

/**
 * Receives the stored locations loaded by a {@link LocationSearchTask}.
 */
public interface LocationResultReceiver {

    void setDatabaseLocations(List<PlaceLocation> databaseLocations);
}
