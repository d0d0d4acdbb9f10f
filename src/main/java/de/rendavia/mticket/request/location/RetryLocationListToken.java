package de.rendavia.mticket.request.location;

import de.rendavia.gson.reflect.TypeToken;
import de.rendavia.mticket.model.location.PlaceLocation;

import java.util.List;

/**
 * Token to be used in LocationListRequest.
 */
class RetryLocationListToken extends TypeToken<List<PlaceLocation>> {
}
