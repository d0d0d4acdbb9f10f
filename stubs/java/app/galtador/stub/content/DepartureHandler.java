package app.galtador.stub.content;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * STAND-IN for the app's content server, which can't be had here: GET
 * /departures?stop=&lt;name&gt;&amp;time=&lt;millis&gt;[&amp;count=&lt;n&gt;] answers the next
 * departures (20 unless counted) of the stop the name finds (the exact name first, else the first
 * stop containing it) that leave at or after the time, in order of their expected time:
 * {"stop": "&lt;name, region&gt;", "departures": [{"state": {...}, "segment": {"stop": {line}},
 * "cancelled": ...}]}. Unknown stop: 404.
 */
final class DepartureHandler implements ContentHandler {

    private static final long MINUTE = 60000L;

    @Override
    public String prefix() {
        return "/departures";
    }

    @Override
    public ContentReply handle(ContentCall call, StubContentState state) {
        TransitState transit = state.getTransit();
        String name = call.query.get("stop");
        if (name == null || name.trim().isEmpty()) {
            return new ContentReply(400, "text/plain; charset=utf-8", "stop missing".getBytes());
        }
        List<JourneyNetwork.Stop> found = transit.network.findByName(name);
        if (found.isEmpty()) {
            return ContentReply.notFound(name);
        }
        JourneyNetwork.Stop stop = found.get(0);
        long time = call.query.containsKey("time") ? Long.parseLong(call.query.get("time")) : System.currentTimeMillis();
        int count = call.query.containsKey("count") ? Integer.parseInt(call.query.get("count")) : 20;

        List<TransitState.Departure> departures = transit.departures(stop, time);
        departures.sort((a, b) -> Long.compare(expected(transit, a, time), expected(transit, b, time)));
        JsonArray list = new JsonArray();
        for (TransitState.Departure departure : departures) {
            if (list.size() >= count) {
                break;
            }
            if (expected(transit, departure, time) < time) {
                continue;
            }
            list.add(entry(transit, departure, time));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("stop", stop.displayName());
        answer.add("departures", list);
        return ContentReply.json(answer);
    }

    private static long expected(TransitState transit, TransitState.Departure departure, long now) {
        Integer delay = transit.delayOf(departure, now);
        return departure.planned + ((delay != null) ? delay : 0) * MINUTE;
    }

    private static JsonObject entry(TransitState transit, TransitState.Departure departure, long now) {
        String destination = departure.destination.name;
        String direction = departure.next == departure.destination ? null : "via " + departure.next.name;
        JsonObject line = transit.line(departure.line.name, destination, direction);

        JsonObject state = new JsonObject();
        state.addProperty("planned", departure.planned);
        Integer delay = transit.delayOf(departure, now);
        if (delay != null) {
            state.addProperty("delay", delay);
        }
        String cancellation = transit.cancellationOf(departure);
        if (cancellation != null) {
            state.addProperty("remark", cancellation);
        }
        state.addProperty("title", departure.line.name);
        state.addProperty("subtitle", destination);
        state.add("line", line);
        state.addProperty("lat", departure.stop.lat);
        state.addProperty("lon", departure.stop.lon);

        JsonObject segment = new JsonObject();
        segment.add("stop", line);

        JsonObject entry = new JsonObject();
        entry.add("state", state);
        entry.add("segment", segment);
        entry.addProperty("cancelled", cancellation != null);
        return entry;
    }
}
