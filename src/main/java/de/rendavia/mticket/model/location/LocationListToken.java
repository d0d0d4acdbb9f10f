/*
 * Captures the generic type List<PlaceLocation> so Gson can deserialize lists of locations.
 */
package de.rendavia.mticket.model.location;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class LocationListToken extends TypeToken<List<PlaceLocation>> {
}
