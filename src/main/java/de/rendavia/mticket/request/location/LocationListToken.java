package de.rendavia.mticket.request.location;

import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.model.location.PlaceLocation;

import java.util.List;

/**
 * Token to be used in LocationQueryRequest.
 */
class LocationListToken extends TypeToken<List<PlaceLocation>> {
}
