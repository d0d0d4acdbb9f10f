package app.galtador.stub.content;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * STAND-IN for the app's content server, which can't be had here: GET
 * /reports?time=&lt;millis&gt; answers the disruption reports that have not ended at the time
 * (now without one), by the time they begin: [{"id", "title", "subtitle", "description",
 * "validFrom", "validUntil", "stops": [{line}], "links": [{"label", "url"}]}].
 */
final class ReportHandler implements ContentHandler {

    @Override
    public String prefix() {
        return "/reports";
    }

    @Override
    public ContentReply handle(ContentCall call, StubContentState state) {
        long time = call.query.containsKey("time") ? Long.parseLong(call.query.get("time")) : System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (JsonObject report : state.getTransit().reportsAt(time)) {
            list.add(report);
        }
        return ContentReply.json(list);
    }
}
