package app.galtador.stub.content;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import de.rendavia.stub.backend.StubCatalog;

/**
 * STAND-IN for the app's content server, which can't be had here: the journey requests, answered
 * from {@link JourneyNetwork}.
 * <ul>
 * <li>GET /journeys/stops[?q=text]: {"stops": [point...]}, the stops whose "name, region"
 * contains the text (all without q).</li>
 * <li>GET /journeys/routes?start=&amp;dest=[&amp;via=]&amp;time=&amp;dep=: each point in its
 * JSON form {"type" (0 stop, 1 name, 3 position), "id", "name", "region", "lat", "lon"
 * (microdegrees)}, time in milliseconds, dep 1 departing at or after the time, 0 arriving at or
 * before it. A name that fits several stops is answered with {"points", "candidates"}; else
 * {"points", "kmSchedules": [{"domain", "overview", "trips"}], "kmAdjustments"} with up to four
 * connections in order of departure, or {"error": "message"}.</li>
 * </ul>
 */
final class JourneyHandler implements ContentHandler {

    private static final int COUNT = 4;
    private static final long MINUTE = 60000L;
    private static final String[] POINT_KEYS = {"start", "dest", "via"};

    private final JourneyNetwork network = new JourneyNetwork();

    @Override
    public String prefix() {
        return "/journeys";
    }

    @Override
    public ContentReply handle(ContentCall call, StubContentState state) {
        String rest = call.rest(prefix());
        if (rest.equals("stops")) {
            return stops(call.query.get("q"));
        }
        if (rest.equals("routes")) {
            return routes(call.query);
        }
        return ContentReply.notFound(call.path);
    }

    private ContentReply stops(String q) {
        JsonArray stops = new JsonArray();
        String lower = (q != null) ? q.trim().toLowerCase(Locale.ROOT) : null;
        for (JourneyNetwork.Stop stop : network.stops.values()) {
            if (lower == null || stop.displayName().toLowerCase(Locale.ROOT).contains(lower)) {
                stops.add(stopJson(stop));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("stops", stops);
        return ContentReply.json(answer);
    }

    private static JsonObject stopJson(JourneyNetwork.Stop stop) {
        JsonObject json = new JsonObject();
        json.addProperty("type", 0);
        json.addProperty("id", stop.id);
        json.addProperty("name", stop.name);
        json.addProperty("region", stop.region);
        json.addProperty("lat", Math.round(stop.lat * 1e6));
        json.addProperty("lon", Math.round(stop.lon * 1e6));
        return json;
    }

    private static ContentReply error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        return ContentReply.json(answer);
    }

    /** A resolved point: the stops it is reached at (with walks), or the stops it may mean. */
    private static final class Resolved {
        JsonObject point;
        List<JourneyNetwork.Access> access = new ArrayList<>();
        List<JourneyNetwork.Stop> candidates = new ArrayList<>();
        boolean position;
    }

    private Resolved resolve(JsonObject point) {
        Resolved resolved = new Resolved();
        int type = point.has("type") ? point.get("type").getAsInt() : 1;
        String name = point.has("name") ? point.get("name").getAsString() : "";
        if (type == 0 && point.has("id") && network.stops.containsKey(point.get("id").getAsString())) {
            JourneyNetwork.Stop stop = network.stops.get(point.get("id").getAsString());
            resolved.point = stopJson(stop);
            resolved.access.add(new JourneyNetwork.Access(stop, 0));
        } else if (point.has("lat") && point.has("lon")) {
            resolved.point = point;
            resolved.position = true;
            resolved.access.addAll(network.near(point.get("lat").getAsLong() / 1e6, point.get("lon").getAsLong() / 1e6));
        } else {
            List<JourneyNetwork.Stop> found = network.findByName(name);
            if (found.size() == 1) {
                resolved.point = stopJson(found.get(0));
                resolved.access.add(new JourneyNetwork.Access(found.get(0), 0));
            } else {
                resolved.point = point;
                resolved.candidates.addAll(found);
            }
        }
        return resolved;
    }

    private ContentReply routes(Map<String, String> query) {
        Resolved[] points = new Resolved[3];
        for (int i = 0; i < 3; i++) {
            String value = query.get(POINT_KEYS[i]);
            if (value != null && !value.isEmpty()) {
                points[i] = resolve(JsonParser.parseString(value).getAsJsonObject());
            }
        }
        if (points[0] == null) {
            return error("No start was given.");
        }
        if (points[1] == null) {
            return error("No destination was given.");
        }
        JsonArray pointsJson = new JsonArray();
        JsonArray candidates = new JsonArray();
        boolean ambiguous = false;
        for (int i = 0; i < 3; i++) {
            pointsJson.add((points[i] != null) ? points[i].point : JsonNull.INSTANCE);
            JsonArray list = new JsonArray();
            if (points[i] != null) {
                for (JourneyNetwork.Stop stop : points[i].candidates) {
                    list.add(stopJson(stop));
                }
                if (points[i].candidates.isEmpty() && points[i].access.isEmpty()) {
                    String name = points[i].point.has("name") ? points[i].point.get("name").getAsString() : "";
                    return error(points[i].position ? "No stop is within walking distance of " + name + "."
                            : "No stop is named " + name + ".");
                }
                ambiguous |= !points[i].candidates.isEmpty();
            }
            candidates.add(list);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("responseId", System.nanoTime());
        answer.add("points", pointsJson);
        answer.add("candidates", candidates);
        if (ambiguous) {
            answer.add("kmSchedules", new JsonArray());
            return ContentReply.json(answer);
        }

        long time = Long.parseLong(query.get("time"));
        boolean departing = !"0".equals(query.get("dep"));
        List<Trip> trips = departing ? departing(points, time) : arriving(points, time);
        if (trips.isEmpty()) {
            return error("No connection was found.");
        }
        JsonArray entries = new JsonArray();
        for (Trip trip : trips) {
            entries.add(entryJson(trip));
        }
        JsonObject schedule = new JsonObject();
        schedule.addProperty("domain", 1);
        schedule.add("overview", entries.get(0));
        schedule.add("trips", entries);
        JsonArray schedules = new JsonArray();
        schedules.add(schedule);
        answer.add("kmSchedules", schedules);
        answer.add("kmAdjustments", adjustments(points, trips.get(0)));
        return ContentReply.json(answer);
    }

    /** A connection: its journeys (one, or two with a via), and the walks at its ends. */
    private static final class Trip {
        final List<JourneyNetwork.Journey> journeys = new ArrayList<>();
        JourneyNetwork.Access startWalk;
        JourneyNetwork.Access endWalk;
        JsonObject startPoint;
        JsonObject endPoint;

        long dep() {
            return journeys.get(0).dep() - startWalk.walk;
        }

        long arr() {
            return journeys.get(journeys.size() - 1).arr() + endWalk.walk;
        }
    }

    private static Map<JourneyNetwork.Stop, Long> sources(Resolved point, long time) {
        Map<JourneyNetwork.Stop, Long> map = new LinkedHashMap<>();
        for (JourneyNetwork.Access access : point.access) {
            map.put(access.stop, time + access.walk);
        }
        return map;
    }

    private static Map<JourneyNetwork.Stop, Long> targets(Resolved point) {
        Map<JourneyNetwork.Stop, Long> map = new LinkedHashMap<>();
        for (JourneyNetwork.Access access : point.access) {
            map.put(access.stop, access.walk);
        }
        return map;
    }

    private static JourneyNetwork.Access accessOf(Resolved point, JourneyNetwork.Stop stop) {
        for (JourneyNetwork.Access access : point.access) {
            if (access.stop == stop) {
                return access;
            }
        }
        return new JourneyNetwork.Access(stop, 0);
    }

    /** The earliest connection leaving at or after the time, through the via if there is one. */
    private Trip search(Resolved[] points, long time) {
        Trip trip = new Trip();
        Resolved from = points[0];
        long at = time;
        Resolved[] stages = (points[2] != null) ? new Resolved[]{points[2], points[1]} : new Resolved[]{points[1]};
        for (Resolved to : stages) {
            JourneyNetwork.Journey journey = network.earliest(sources(from, at), targets(to));
            if (journey == null) {
                return null;
            }
            trip.journeys.add(journey);
            at = journey.arr() + accessOf(to, journey.last()).walk;
            from = to;
        }
        trip.startWalk = accessOf(points[0], trip.journeys.get(0).first());
        trip.endWalk = accessOf(points[1], trip.journeys.get(trip.journeys.size() - 1).last());
        trip.startPoint = points[0].position ? points[0].point : null;
        trip.endPoint = points[1].position ? points[1].point : null;
        return trip;
    }

    private List<Trip> departing(Resolved[] points, long time) {
        List<Trip> trips = new ArrayList<>();
        long at = time;
        while (trips.size() < COUNT) {
            Trip trip = search(points, at);
            if (trip == null) {
                break;
            }
            // A later start arriving at the same time is the better connection.
            if (!trips.isEmpty() && trips.get(trips.size() - 1).arr() == trip.arr()) {
                trips.remove(trips.size() - 1);
            }
            trips.add(trip);
            at = trip.dep() + MINUTE;
        }
        return trips;
    }

    private List<Trip> arriving(Resolved[] points, long time) {
        List<Trip> all = departing3h(points, time);
        List<Trip> trips = new ArrayList<>();
        for (Trip trip : all) {
            if (trip.arr() <= time) {
                trips.add(trip);
            }
        }
        return trips.subList(Math.max(0, trips.size() - COUNT), trips.size());
    }

    private List<Trip> departing3h(Resolved[] points, long time) {
        List<Trip> trips = new ArrayList<>();
        long at = time - 180 * MINUTE;
        while (true) {
            Trip trip = search(points, at);
            if (trip == null || trip.arr() > time) {
                break;
            }
            if (!trips.isEmpty() && trips.get(trips.size() - 1).arr() == trip.arr()) {
                trips.remove(trips.size() - 1);
            }
            trips.add(trip);
            at = trip.dep() + MINUTE;
        }
        return trips;
    }

    private static JsonObject stopTime(JsonObject point, long time, String platform) {
        JsonObject stop = new JsonObject();
        stop.add("point", point);
        JsonObject value = new JsonObject();
        value.addProperty("value", time);
        stop.add("time", value);
        if (platform != null) {
            JsonObject track = new JsonObject();
            track.addProperty("name", platform);
            stop.add("platform", track);
        }
        return stop;
    }

    private static JsonObject walk(JsonObject from, long dep, JsonObject to, long arr) {
        JsonObject section = new JsonObject();
        section.add("departure", stopTime(from, dep, null));
        section.add("arrival", stopTime(to, arr, null));
        section.addProperty("walk", true);
        return section;
    }

    private JsonObject entryJson(Trip trip) {
        JsonArray sections = new JsonArray();
        JourneyNetwork.Journey first = trip.journeys.get(0);
        if (trip.startPoint != null && trip.startWalk.walk > 0) {
            sections.add(walk(trip.startPoint, first.dep() - trip.startWalk.walk, stopJson(first.first()), first.dep()));
        }
        for (JourneyNetwork.Journey journey : trip.journeys) {
            for (JourneyNetwork.Leg leg : journey.legs) {
                JsonObject section = new JsonObject();
                section.add("departure", stopTime(stopJson(leg.board.from), leg.board.dep, String.valueOf(leg.board.platform)));
                section.add("arrival", stopTime(stopJson(leg.alight.to), leg.alight.arr, String.valueOf(leg.alight.platform)));
                JsonObject line = new JsonObject();
                line.addProperty("name", leg.board.line.name);
                line.add("direction", stopJson(leg.board.direction));
                line.addProperty("product", leg.board.line.product);
                section.add("line", line);
                sections.add(section);
            }
        }
        JourneyNetwork.Journey last = trip.journeys.get(trip.journeys.size() - 1);
        if (trip.endPoint != null && trip.endWalk.walk > 0) {
            sections.add(walk(stopJson(last.last()), last.arr(), trip.endPoint, last.arr() + trip.endWalk.walk));
        }
        // The ticket backend's single ride, by the product identifier its catalog lists it under.
        JsonObject product = new JsonObject();
        product.addProperty("shopProductId", "{\"type\":\"" + StubCatalog.IDENTIFIER_TYPE + "\",\"service\":\""
                + StubCatalog.SERVICE + "\",\"ref\":\"single\"}");
        JsonArray products = new JsonArray();
        products.add(product);
        JsonObject entry = new JsonObject();
        entry.add("sections", sections);
        entry.add("products", products);
        return entry;
    }

    /** The walks between a position and the stop the first connection uses. */
    private static JsonObject adjustments(Resolved[] points, Trip trip) {
        JsonArray items = new JsonArray();
        JourneyNetwork.Access[] walks = {trip.startWalk, trip.endWalk};
        for (int i = 0; i < 2; i++) {
            if (points[i].position) {
                JsonObject item = new JsonObject();
                item.addProperty("point", i);
                item.add("station", stopJson(walks[i].stop));
                item.addProperty("meters", walks[i].meters);
                items.add(item);
            }
        }
        JsonObject json = new JsonObject();
        json.add("items", items);
        return json;
    }
}
