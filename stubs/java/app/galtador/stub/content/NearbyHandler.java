package app.galtador.stub.content;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * STAND-IN for the app's content server, which can't be had here: GET
 * /journeys/nearby?lat=&amp;lon=&amp;radius=&amp;max=&amp;type= (degrees, metres; type -1 for
 * every kind) answers the mobility stations (with their vehicles) within the radius of the
 * position, nearest first, at most max: {"stations": [{"stationId", "name", "type",
 * "providerCode", "phone", "openingHours": {"lines"}, "vehicleCount", "vehicles": [{"type",
 * "providerCode"}], "lat", "lon", "distance"}]}.
 */
final class NearbyHandler implements ContentHandler {

    @Override
    public String prefix() {
        return "/journeys/nearby";
    }

    @Override
    public ContentReply handle(ContentCall call, StubContentState state) {
        double lat = Double.parseDouble(call.query.get("lat"));
        double lon = Double.parseDouble(call.query.get("lon"));
        double radius = call.query.containsKey("radius") ? Double.parseDouble(call.query.get("radius")) : 1600;
        int max = call.query.containsKey("max") ? Integer.parseInt(call.query.get("max")) : 32;
        int type = call.query.containsKey("type") ? Integer.parseInt(call.query.get("type")) : -1;

        List<JsonObject> found = new ArrayList<>();
        for (JsonObject station : state.getTransit().getStations()) {
            int distance = JourneyNetwork.distance(lat, lon, station.get("lat").getAsDouble(), station.get("lon").getAsDouble());
            if (distance <= radius && (type < 0 || station.get("type").getAsInt() == type)) {
                station.addProperty("distance", distance);
                found.add(station);
            }
        }
        found.sort(Comparator.comparingInt(s -> s.get("distance").getAsInt()));
        JsonArray stations = new JsonArray();
        for (int i = 0; i < found.size() && i < max; i++) {
            stations.add(found.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("stations", stations);
        return ContentReply.json(answer);
    }
}
