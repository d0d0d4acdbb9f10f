package de.rendavia.mticket.request.location;

import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.model.location.PlaceLocation;

import java.util.List;

/**
 * Token to be used in LocationListRequest.
 */
class RetryLocationListToken extends TypeToken<List<PlaceLocation>> {
}
