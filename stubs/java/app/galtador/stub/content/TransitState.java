package app.galtador.stub.content;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the app's content server, which can't be had here: what the departure monitor,
 * the disruption reports, the surroundings and the network plans are answered from. The
 * departures come from the timed trips of the network ({@link JourneyNetwork}) with the real-time
 * state held here (delays, cancelled trips; trips of the coming hour have real-time data); the
 * reports, the mobility stations around the stops (with their vehicles) and the plans are held
 * here too. A test changes them through the methods below.
 */
public final class TransitState {

    private static final long MINUTE = 60000L;
    private static final long DAY = 24 * 60 * MINUTE;
    /** Departures this far ahead have real-time data. */
    private static final long REALTIME_AHEAD = 60 * MINUTE;

    final JourneyNetwork network = new JourneyNetwork();
    private final ZoneId zone = ZoneId.systemDefault();
    private final Map<String, Integer> delays = new HashMap<>();
    private final Map<String, String> cancelled = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<JsonObject> stations = new ArrayList<>();
    private final Map<String, JsonObject> plans = new LinkedHashMap<>();

    TransitState(String baseUrl) {
        long now = System.currentTimeMillis();
        reports.add(report("tram1-works", "Tram 1: works at Marktplatz", "Stop moved 50 m east",
                "Until further notice, Tram 1 stops at a temporary platform east of Marktplatz.",
                now - DAY, now + 14 * DAY, line("Tram 1", "Nordpark", null), line("Tram 1", "Westend", null),
                link("News", baseUrl + "/pages/news")));
        reports.add(report("bus2-diversion", "Bus 2: diversion", "Universität not served",
                "On the coming weekend, Bus 2 runs past Universität without stopping.",
                now + 2 * DAY, now + 4 * DAY, line("Bus 2", "Südring", null), line("Bus 2", "Hafen", null), null));

        station("bike-hbf", "StadtRAD Hauptbahnhof", 1, 1, 48.3702, 10.8855, "+49 800 100100",
                new String[]{"Mon-Sun 00:00-24:00"}, vehicles(1, 1, 3));
        station("taxi-hbf", "Taxi Hauptbahnhof", 2, 0, 48.3698, 10.8846, "+49 800 200200", null, vehicles(2, 0, 2));
        station("car-markt", "Carsharing Marktplatz", 4, 0, 48.3692, 10.8965, null, null, vehicles(4, 0, 1));
        station("scooter-uni", "Scooters Universität", 3, 0, 48.3452, 10.8955, null, null, vehicles(3, 0, 2));
        station("shuttle-nordpark", "Shuttle Nordpark", 5, 0, 48.3852, 10.9004, "+49 800 300300",
                new String[]{"Mon-Fri 06:00-20:00"}, vehicles(5, 0, 1));
        station("bike-suedring", "nextbike Südring", 1, 2, 48.3402, 10.9052, null, null, vehicles(1, 2, 4));

        plan("network", "Network plan", "All lines and stops", null);
        plan("centre", "City centre", "Hauptbahnhof, Marktplatz, Rathaus", new String[]{"westend", "hbf", "markt", "rathaus", "hafen"});
    }

    // Departures
    // ----------

    /** One departure of a trip at a stop. */
    static final class Departure {
        final JourneyNetwork.Line line;
        final JourneyNetwork.Stop stop;
        final JourneyNetwork.Stop next;
        final JourneyNetwork.Stop destination;
        final long planned;
        final String trip;

        Departure(JourneyNetwork.Line line, JourneyNetwork.Stop stop, JourneyNetwork.Stop next,
                  JourneyNetwork.Stop destination, long planned, String trip) {
            this.line = line;
            this.stop = stop;
            this.next = next;
            this.destination = destination;
            this.planned = planned;
            this.trip = trip;
        }
    }

    /**
     * The departures of the days around the time at the stop, in order of planned time (the
     * last stop of a trip has none).
     */
    List<Departure> departures(JourneyNetwork.Stop stop, long around) {
        List<Departure> result = new ArrayList<>();
        LocalDate day = Instant.ofEpochMilli(around).atZone(zone).toLocalDate();
        for (LocalDate d = day.minusDays(1); !d.isAfter(day.plusDays(1)); d = d.plusDays(1)) {
            long midnight = d.atStartOfDay(zone).toInstant().toEpochMilli();
            for (JourneyNetwork.Line line : network.lines) {
                int n = line.stops.length;
                int total = line.minutes[n - 1];
                for (int start = line.first; start <= line.last; start += line.headway) {
                    long base = midnight + start * MINUTE;
                    for (int i = 0; i + 1 < n; i++) {
                        if (line.stops[i].equals(stop.id)) {
                            result.add(new Departure(line, stop, network.stops.get(line.stops[i + 1]),
                                    network.stops.get(line.stops[n - 1]), base + line.minutes[i] * MINUTE,
                                    line.name + ">" + base));
                        }
                    }
                    for (int j = n - 1; j > 0; j--) {
                        if (line.stops[j].equals(stop.id)) {
                            result.add(new Departure(line, stop, network.stops.get(line.stops[j - 1]),
                                    network.stops.get(line.stops[0]), base + (total - line.minutes[j]) * MINUTE,
                                    line.name + "<" + base));
                        }
                    }
                }
            }
        }
        result.sort(Comparator.comparingLong((Departure dep) -> dep.planned).thenComparing(dep -> dep.line.name));
        return result;
    }

    /**
     * The trip's delay in minutes as known at the time: the delay set for it, else 0 for a
     * departure of the coming hour; null (no real-time data) for later ones.
     */
    synchronized Integer delayOf(Departure departure, long now) {
        Integer delay = delays.get(departure.trip);
        if (delay != null) {
            return delay;
        }
        return (departure.planned - now <= REALTIME_AHEAD) ? Integer.valueOf(0) : null;
    }

    /** The remark of a cancelled trip, else null. */
    synchronized String cancellationOf(Departure departure) {
        return cancelled.get(departure.trip);
    }

    private Departure find(String line, String stopName, long planned) {
        List<JourneyNetwork.Stop> found = network.findByName(stopName);
        if (found.isEmpty()) {
            throw new IllegalArgumentException("no stop " + stopName);
        }
        for (Departure departure : departures(found.get(0), planned)) {
            if (departure.line.name.equals(line) && departure.planned == planned) {
                return departure;
            }
        }
        throw new IllegalArgumentException("no departure of " + line + " at " + stopName + " at " + planned);
    }

    /** Cancels the trip of the line that leaves the stop at the planned time. */
    public synchronized void cancel(String line, String stopName, long planned, String remark) {
        cancelled.put(find(line, stopName, planned).trip, remark);
    }

    /** Sets the delay of the trip of the line that leaves the stop at the planned time. */
    public synchronized void setDelay(String line, String stopName, long planned, int minutes) {
        delays.put(find(line, stopName, planned).trip, minutes);
    }

    /** The colour of a line by its product (0 train, 1 tram, 2 bus). */
    static String colorOf(JourneyNetwork.Line line) {
        switch (line.product) {
            case 0:
                return "#2e7d32";
            case 1:
                return "#c62828";
            default:
                return "#1565c0";
        }
    }

    /** A line as the app reads it (a departure's line, a report's affected line). */
    JsonObject line(String name, String destination, String direction) {
        JsonObject line = new JsonObject();
        line.addProperty("name", name);
        line.addProperty("lineName", name);
        for (JourneyNetwork.Line known : network.lines) {
            if (known.name.equals(name)) {
                line.addProperty("background", colorOf(known));
                line.addProperty("foreground", "#ffffff");
            }
        }
        JsonObject route = new JsonObject();
        route.addProperty("destination", destination);
        if (direction != null) {
            route.addProperty("direction", direction);
        }
        line.add("route", route);
        return line;
    }

    // Reports
    // -------

    private static JsonObject link(String label, String url) {
        JsonObject link = new JsonObject();
        link.addProperty("label", label);
        link.addProperty("url", url);
        return link;
    }

    private static JsonObject report(String id, String title, String subtitle, String description, long from,
                                     long until, JsonObject line1, JsonObject line2, JsonObject link) {
        JsonObject report = new JsonObject();
        report.addProperty("id", id);
        report.addProperty("title", title);
        report.addProperty("subtitle", subtitle);
        report.addProperty("description", description);
        report.addProperty("validFrom", from);
        report.addProperty("validUntil", until);
        JsonArray stops = new JsonArray();
        stops.add(line1);
        stops.add(line2);
        report.add("stops", stops);
        if (link != null) {
            JsonArray links = new JsonArray();
            links.add(link);
            report.add("links", links);
        }
        return report;
    }

    /**
     * Adds a report (JSON as the app reads it: id, title, subtitle, description, validFrom,
     * validUntil (0: open-ended), stops, links); one with the same id is replaced.
     */
    public synchronized void putReport(JsonObject report) {
        removeReport(report.get("id").getAsString());
        reports.add(report.deepCopy());
    }

    public synchronized void removeReport(String id) {
        reports.removeIf(r -> r.get("id").getAsString().equals(id));
    }

    /** The reports not ended at the time, by the time they begin. */
    synchronized List<JsonObject> reportsAt(long time) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject report : reports) {
            long until = report.has("validUntil") ? report.get("validUntil").getAsLong() : 0;
            if (until == 0 || until > time) {
                result.add(report.deepCopy());
            }
        }
        result.sort(Comparator.comparingLong(r -> r.has("validFrom") ? r.get("validFrom").getAsLong() : 0));
        return result;
    }

    // Mobility stations
    // -----------------

    private static JsonArray vehicles(int type, int providerCode, int count) {
        JsonArray vehicles = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject vehicle = new JsonObject();
            vehicle.addProperty("type", type);
            vehicle.addProperty("providerCode", providerCode);
            vehicles.add(vehicle);
        }
        return vehicles;
    }

    private void station(String id, String name, int type, int providerCode, double lat, double lon, String phone,
                         String[] hours, JsonArray vehicles) {
        JsonObject station = new JsonObject();
        station.addProperty("stationId", id);
        station.addProperty("name", name);
        station.addProperty("type", type);
        station.addProperty("providerCode", providerCode);
        station.addProperty("lat", lat);
        station.addProperty("lon", lon);
        if (phone != null) {
            station.addProperty("phone", phone);
        }
        if (hours != null) {
            JsonObject openingHours = new JsonObject();
            JsonArray lines = new JsonArray();
            for (String line : hours) {
                lines.add(line);
            }
            openingHours.add("lines", lines);
            station.add("openingHours", openingHours);
        }
        station.addProperty("vehicleCount", vehicles.size());
        station.add("vehicles", vehicles);
        putStation(station);
    }

    /**
     * Adds a mobility station (JSON as the app reads it, with "lat" and "lon" in degrees); one
     * with the same stationId is replaced.
     */
    public synchronized void putStation(JsonObject station) {
        String id = station.get("stationId").getAsString();
        stations.removeIf(s -> s.get("stationId").getAsString().equals(id));
        stations.add(station.deepCopy());
    }

    synchronized List<JsonObject> getStations() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject station : stations) {
            copy.add(station.deepCopy());
        }
        return copy;
    }

    // Plans
    // -----

    private void plan(String id, String title, String description, String[] stopIds) {
        JsonObject plan = new JsonObject();
        plan.addProperty("id", id);
        plan.addProperty("title", title);
        plan.addProperty("description", description);
        plan.addProperty("url", "plans/" + id);
        JsonArray stops = new JsonArray();
        for (String stopId : (stopIds != null) ? stopIds : network.stops.keySet().toArray(new String[0])) {
            stops.add(stopId);
        }
        plan.add("stops", stops);
        plans.put(id, plan);
    }

    /** The plan list of the "maps" content entry. */
    synchronized JsonArray planList() {
        JsonArray list = new JsonArray();
        for (JsonObject plan : plans.values()) {
            JsonObject item = plan.deepCopy();
            item.remove("stops");
            list.add(item);
        }
        return list;
    }

    /** The stops a plan shows; null for an unknown plan. */
    synchronized List<JourneyNetwork.Stop> planStops(String id) {
        JsonObject plan = plans.get(id);
        if (plan == null) {
            return null;
        }
        List<JourneyNetwork.Stop> stops = new ArrayList<>();
        plan.getAsJsonArray("stops").forEach(s -> stops.add(network.stops.get(s.getAsString())));
        return stops;
    }
}
