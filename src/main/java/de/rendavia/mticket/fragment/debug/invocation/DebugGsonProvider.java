/*
 * Holds one shared Gson instance for the debug invocation records. The instance is built once when
 * the class loads and writes null fields. It is reached only through getGson; the private
 * constructor stops instances of the holder.
 */
package de.rendavia.mticket.fragment.debug.invocation;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializer;

/**
 * Gson for the arguments and results of recorded invocations. Null fields are written too, so a
 * recorded object shows every field. A Location (e.g. of a picked MobileShopLocation) is recorded
 * as its provider and coordinates, not walked field by field into the framework's internals.
 */
public final class DebugGsonProvider {

    /**
     * Writes exactly three properties, so a recorded Location always has the same shape, whatever
     * else the object holds.
     */
    private static final JsonSerializer<Location> LOCATION = (src, type, context) -> {
        JsonObject json = new JsonObject();
        json.addProperty("provider", src.getProvider());
        json.addProperty("latitude", src.getLatitude());
        json.addProperty("longitude", src.getLongitude());
        return json;
    };

    /**
     * Gson instances are thread-safe, so every caller shares this one. registerTypeAdapter matches
     * Location itself, not its subclasses.
     */
    private static final Gson gson = new GsonBuilder().serializeNulls()
            .registerTypeAdapter(Location.class, LOCATION).create();

    private DebugGsonProvider() {
    }

    public static Gson getGson() {
        return gson;
    }
}
