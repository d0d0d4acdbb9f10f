/*
 * Singleton that holds the station list from the last successful load and answers lookups against
 * it, plus two server calls that return fresh results. load and search share request, which
 * fetches the text, parses it and keeps only station entries. findStop and findStation read the
 * loaded list, while findNearbyStations parses the server's stations array directly and turns
 * every failure into an empty list.
 */
package app.galtador.ui;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The stations of the network, loaded from the content server at start (GET journeys/stops), and
 * the content server's searches for stations by name (GET journeys/stops?q=...) and for stations
 * nearby (GET journeys/nearby?lat=&amp;lon=&amp;radius=&amp;max=&amp;type=, degrees and metres).
 */
public final class StopRepository {

    private static final StopRepository instance = new StopRepository();

    /** A position further than this from every station has none. */
    private static final double MAX_STATION_DISTANCE_M = 1600;

    /**
     * Volatile and replaced whole by an unmodifiable list, so readers on other threads see either
     * the old or the new list; it stays empty until load succeeds.
     */
    private volatile List<StationOption> stops = Collections.emptyList();

    private StopRepository() {
    }

    public static StopRepository getInstance() {
        return instance;
    }

    public void load() throws ActionException {
        try {
            // If fetching or parsing fails, the assignment never happens, so the previous list is
            // kept.
            stops = Collections.unmodifiableList(request(RouteVerifier.journeyUrl("stops")));
        } catch (IOException | JsonParseException | IllegalStateException e) {
            throw new ActionException("cannot load the stations", e);
        }
    }

    /**
     * The content server's stations whose name or region contains the text. Runs off the main
     * thread.
     */
    public List<StationOption> search(String text) throws IOException {
        try {
            return request(RouteVerifier.journeyUrl("stops").appendQueryParameter("q", text));
        } catch (JsonParseException | IllegalStateException e) {
            throw new IOException("bad answer to a station search", e);
        }
    }

    private static List<StationOption> request(Uri.Builder url) throws IOException {
        JsonObject answer = JsonParser.parseString(ContentClient.getText(url.build().toString())).getAsJsonObject();
        List<StationOption> result = new ArrayList<>();
        for (JsonElement stop : answer.getAsJsonArray("stops")) {
            // Entries that parse to another option type are dropped, so the result holds only
            // stations.
            RouteOption option = RouteOption.fromJson(stop.getAsJsonObject());
            if (option instanceof StationOption) {
                result.add((StationOption) option);
            }
        }
        return result;
    }

    /**
     * A loaded station by id; null for another type or an unknown id.
     */
    public StationOption findStop(String id, int type) {
        // Only station ids are looked up; the loaded list is scanned in order and the first equal
        // id wins.
        if (type != RouteOption.TYPE_STATION) {
            return null;
        }
        for (StationOption stop : stops) {
            if (stop.getId().equals(id)) {
                return stop;
            }
        }
        return null;
    }

    /**
     * The station of a point: a station itself, the nearest station within 1600 m of a position,
     * or the first station of that name; null when there is none.
     */
    public RouteOption findStation(RouteOption point) {
        if (point instanceof StationOption) {
            return point;
        }
        // With coordinates, only distance counts and the name is never compared, so a position
        // farther than 1600 m from every station gives null.
        if (point.getLocation().hasCoordinates()) {
            StationOption nearest = null;
            double best = MAX_STATION_DISTANCE_M;
            for (StationOption stop : stops) {
                double distance = stop.getLocation().distanceTo(point.getLocation());
                // Using <= with best starting at the limit accepts a station exactly 1600 m away,
                // and lets a later station at an equal distance replace an earlier one; stations
                // at 1200 m and 500 m end with the 500 m one.
                if (distance <= best) {
                    best = distance;
                    nearest = stop;
                }
            }
            return nearest;
        }
        // Names are compared lowercased with the root locale against both the station name and its
        // display name, and the first match in load order is returned.
        String name = point.getName().toLowerCase(Locale.ROOT);
        for (StationOption stop : stops) {
            if (stop.getName().toLowerCase(Locale.ROOT).equals(name)
                    || stop.getDisplayName().toLowerCase(Locale.ROOT).equals(name)) {
                return stop;
            }
        }
        return null;
    }

    /**
     * The content server's stations (with their vehicles) around a position; type -1 means every
     * kind. Runs off the main thread; empty when the server cannot be asked.
     */
    public List<Station> findNearbyStations(double latitude, double longitude, double radius, int max, int type) {
        try {
            Uri.Builder url = RouteVerifier.journeyUrl("nearby")
                    .appendQueryParameter("lat", String.valueOf(latitude))
                    .appendQueryParameter("lon", String.valueOf(longitude))
                    .appendQueryParameter("radius", String.valueOf(radius))
                    .appendQueryParameter("max", String.valueOf(max))
                    .appendQueryParameter("type", String.valueOf(type));
            JsonObject answer = JsonParser.parseString(ContentClient.getText(url.build().toString())).getAsJsonObject();
            List<Station> stations = TimetableEntry.GSON.fromJson(answer.get("stations"),
                    new TypeToken<List<Station>>() {}.getType());
            // A missing stations member parses to null, which becomes an empty list.
            return (stations != null) ? stations : Collections.<Station>emptyList();
        } catch (IOException | JsonParseException | IllegalStateException e) {
            // Failures are logged under StopRepository and swallowed, so callers cannot tell a
            // failed request from having no stations nearby.
            AppLogger.logException("StopRepository", e);
            return Collections.emptyList();
        }
    }
}
