/*
 * Runs one route search off the main thread: start launches a VerifyTask whose background step
 * calls verify, which checks start and destination, builds the query URL, fetches and parses the
 * answer, and turns it into a VerificationResult; onPostExecute then delivers it on the main
 * thread. cancel sets a flag that both delivery steps check, so a cancelled verifier reports
 * nothing, or stops before onConfirm if cancelled inside onVerificationResult. Every failure
 * becomes a result holding Route.EMPTY and a RouteResult rather than an exception.
 */
package app.galtador.ui;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import de.allavan.uptrade.android.core.EosApplication;
import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.io.IOException;

/**
 * Sends a route to the content server's route search (GET journeys/routes) and reports the answer
 * once: a route with its connections, or with candidate stations for a point the server could not
 * tell apart, or the reason it failed. A route without start or destination is refused before
 * anything is sent.
 * <p>
 * Parameters: "start", "dest" and "via" (each a point in its JSON form), "time" (milliseconds)
 * and "dep" (1 departing, 0 arriving). Answer: {"points": [3 points or null], "candidates":
 * [3 lists], "kmSchedules": [...], "kmAdjustments": {...}} or {"error": "message"}.
 */
public final class RouteVerifier {

    private static final String[] POINT_KEYS = {"start", "dest", "via"};

    private final Route route;
    /**
     * Null until start; cancel before start only sets the flag.
     */
    private AsyncTask<Void, Void, VerificationResult> task;
    private boolean cancelled;

    public RouteVerifier(Route route) {
        this.route = route;
    }

    /**
     * Receives the outcome, then onConfirm, unless cancelled in between.
     */
    public interface Listener {
        void onVerificationResult(VerificationResult result);

        void onConfirm();
    }

    public void start(final Listener listener) {
        task = AsyncTaskExecutor.executeTask(new VerifyTask(this, listener));
    }

    public void cancel() {
        cancelled = true;
        if (task != null) {
            // Interrupts the background fetch; an AsyncTask cancelled this way does not run
            // onPostExecute, and the flag covers a result already on its way.
            task.cancel(true);
        }
    }

    /**
     * The URL of a journey request below the content server.
     */
    static Uri.Builder journeyUrl(String path) throws IOException {
        String base = TimeProvider.getInstance().getConfiguration().getContentProvider().getUrl();
        // A missing server URL becomes an IOException, which verify reports like an unreachable
        // server.
        if (base == null) {
            throw new IOException("no content server");
        }
        return Uri.parse(ContentClient.resolve(base, "journeys/" + path)).buildUpon();
    }

    VerificationResult verify() {
        if (!route.hasPoint(0) || !route.hasPoint(1)) {
            // Example: start set but no destination gives the no-destination message; with no
            // start the no-start message is used, whatever the destination.
            int message = route.hasPoint(0) ? R.string.route_error_no_destination : R.string.route_error_no_start;
            return new VerificationResult(Route.EMPTY,
                    new RouteResult(EosApplication.getInstance().getString(message)));
        }
        try {
            Uri.Builder url = journeyUrl("routes");
            for (int i = 0; i < POINT_KEYS.length; i++) {
                // Absent points, typically the via, are left out of the query.
                if (route.hasPoint(i)) {
                    url.appendQueryParameter(POINT_KEYS[i], route.getPoint(i).toJson().toString());
                }
            }
            // Without a search time of its own, the request is sent with the current time from
            // TimeProvider.
            long time = route.hasSearchTime() ? route.getTime() : TimeProvider.getInstance().currentTimeMillis();
            url.appendQueryParameter("time", String.valueOf(time));
            url.appendQueryParameter("dep", route.isDeparture() ? "1" : "0");

            // An answer that is not a JSON object makes getAsJsonObject throw
            // IllegalStateException, caught below.
            JsonObject answer = JsonParser.parseString(ContentClient.getText(url.build().toString())).getAsJsonObject();
            if (answer.has("error")) {
                return new VerificationResult(Route.EMPTY, new RouteResult(answer.get("error").getAsString()));
            }
            return new VerificationResult(read(answer), null);
        } catch (IOException | JsonParseException | IllegalStateException e) {
            AppLogger.logException("RouteVerifier", e);
            return new VerificationResult(Route.EMPTY, new RouteResult(null));
        }
    }

    /**
     * The answer as a route of the request's kind, with the request's time and the points the
     * server resolved.
     */
    private Route read(JsonObject answer) {
        // The km adjustments parsed from the answer are saved before copyFrom and set again
        // afterwards, so copying the request cannot replace them.
        ScheduleResponse response = TimetableEntry.GSON.fromJson(answer, ScheduleResponse.class);
        KmAdjustments adjustments = response.getKmAdjustments();
        response.copyFrom(route);
        response.setKmAdjustments(adjustments);
        JsonArray points = answer.has("points") ? answer.getAsJsonArray("points") : new JsonArray();
        JsonArray candidates = answer.has("candidates") ? answer.getAsJsonArray("candidates") : new JsonArray();
        // A point is replaced only when the server sent an object for it, so a null entry keeps
        // the request's point; candidates are always cleared first so none carry over from the
        // request.
        for (int i = 0; i < 3; i++) {
            if (i < points.size() && points.get(i).isJsonObject()) {
                response.setPoint(RouteOption.fromJson(points.get(i).getAsJsonObject()), i);
            }
            response.getCandidates(i).clear();
            if (i < candidates.size()) {
                for (JsonElement candidate : candidates.get(i).getAsJsonArray()) {
                    response.getCandidates(i).add(RouteOption.fromJson(candidate.getAsJsonObject()));
                }
            }
        }
        // A TicketRoute request gets a TicketRoute answer holding a copy of the response.
        if (route instanceof TicketRoute) {
            TicketRoute ticketRoute = new TicketRoute();
            ticketRoute.copyFrom(response);
            return ticketRoute;
        }
        return response;
    }

    private static final class VerifyTask extends AsyncTask<Void, Void, VerificationResult> {
        private final RouteVerifier verifier;
        private final Listener listener;

        VerifyTask(RouteVerifier verifier, Listener listener) {
            this.verifier = verifier;
            this.listener = listener;
        }

        @Override
        protected VerificationResult doInBackground(Void... voids) {
            return verifier.verify();
        }

        @Override
        protected void onPostExecute(VerificationResult result) {
            // The flag is checked before and after the listener, so cancelling inside
            // onVerificationResult suppresses onConfirm.
            if (verifier.cancelled) {
                return;
            }
            listener.onVerificationResult(result);
            if (!verifier.cancelled) {
                listener.onConfirm();
            }
        }
    }
}
