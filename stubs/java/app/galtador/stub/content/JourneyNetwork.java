package app.galtador.stub.content;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN for the app's content server, which can't be had here: the small transit network the
 * journey requests are answered from (stops with coordinates, lines with their running times and
 * timed trips every day), and the search of connections over it: earliest arrival by a scan of
 * the day's timed rides in order of departure (a change takes at least two minutes), walks of up
 * to 1000 m between a position and a stop.
 */
final class JourneyNetwork {

    static final double MAX_WALK_M = 1000;
    static final double WALK_M_PER_MIN = 80;
    private static final long MINUTE = 60000L;
    private static final long CHANGE = 2 * MINUTE;

    /** A stop: id, name, region (also its fare zone) and position in degrees. */
    static final class Stop {
        final String id;
        final String name;
        final String region;
        final double lat;
        final double lon;

        Stop(String id, String name, String region, double lat, double lon) {
            this.id = id;
            this.name = name;
            this.region = region;
            this.lat = lat;
            this.lon = lon;
        }

        String displayName() {
            return name + ", " + region;
        }
    }

    /** A line: its stops with the minutes from the first one, one trip each way every headway minutes. */
    static final class Line {
        final String name;
        final int product;
        final String[] stops;
        final int[] minutes;
        final int headway;
        final int first;
        final int last;

        Line(String name, int product, String[] stops, int[] minutes, int headway, int first, int last) {
            this.name = name;
            this.product = product;
            this.stops = stops;
            this.minutes = minutes;
            this.headway = headway;
            this.first = first;
            this.last = last;
        }
    }

    /** One timed ride between two neighbouring stops of a trip. */
    static final class Ride {
        final Line line;
        final String trip;
        final Stop from;
        final Stop to;
        final Stop direction;
        final long dep;
        final long arr;
        final int platform;

        Ride(Line line, String trip, Stop from, Stop to, Stop direction, long dep, long arr, int platform) {
            this.line = line;
            this.trip = trip;
            this.from = from;
            this.to = to;
            this.direction = direction;
            this.dep = dep;
            this.arr = arr;
            this.platform = platform;
        }
    }

    /** A stop reachable from (or to) a point, and the minutes of walking. */
    static final class Access {
        final Stop stop;
        final long walk;
        final int meters;

        Access(Stop stop, int meters) {
            this.stop = stop;
            this.meters = meters;
            this.walk = (long) Math.ceil(meters / WALK_M_PER_MIN) * MINUTE;
        }
    }

    /** A part of a journey: a ride from board to alight on one trip, or a walk (line null). */
    static final class Leg {
        final Ride board;
        final Ride alight;

        Leg(Ride board, Ride alight) {
            this.board = board;
            this.alight = alight;
        }
    }

    /** A journey between two stops: its rides in order. */
    static final class Journey {
        final List<Leg> legs;

        Journey(List<Leg> legs) {
            this.legs = legs;
        }

        long dep() {
            return legs.get(0).board.dep;
        }

        long arr() {
            return legs.get(legs.size() - 1).alight.arr;
        }

        Stop first() {
            return legs.get(0).board.from;
        }

        Stop last() {
            return legs.get(legs.size() - 1).alight.to;
        }
    }

    final Map<String, Stop> stops = new LinkedHashMap<>();
    final List<Line> lines = new ArrayList<>();
    private final ZoneId zone = ZoneId.systemDefault();

    JourneyNetwork() {
        stop("hbf", "Hauptbahnhof", "Galtador", 48.3700, 10.8850);
        stop("markt", "Marktplatz", "Galtador", 48.3690, 10.8960);
        stop("rathaus", "Rathaus", "Galtador", 48.3688, 10.8995);
        stop("nordpark", "Nordpark", "Galtador", 48.3850, 10.9000);
        stop("westend", "Westend", "Galtador", 48.3680, 10.8600);
        stop("hafen", "Hafen", "Galtador", 48.3600, 10.8750);
        stop("uni", "Universität", "Galtador", 48.3450, 10.8950);
        stop("suedring", "Südring", "Galtador", 48.3400, 10.9050);
        stop("kirch_alt", "Kirchplatz", "Altdorf", 48.3900, 10.9400);
        stop("altdorf_bf", "Bahnhof", "Altdorf", 48.3950, 10.9500);
        stop("kirch_neu", "Kirchplatz", "Neudorf", 48.3300, 10.9200);

        lines.add(new Line("Tram 1", 1, new String[]{"westend", "hbf", "markt", "rathaus", "nordpark"},
                new int[]{0, 4, 8, 10, 16}, 10, 5 * 60, 23 * 60 + 30));
        lines.add(new Line("Bus 2", 2, new String[]{"hafen", "hbf", "uni", "suedring"},
                new int[]{0, 6, 15, 20}, 15, 5 * 60 + 10, 22 * 60 + 40));
        lines.add(new Line("Bus 3", 2, new String[]{"nordpark", "kirch_alt", "altdorf_bf"},
                new int[]{0, 8, 12}, 20, 5 * 60 + 20, 22 * 60 + 20));
        lines.add(new Line("Bus 4", 2, new String[]{"uni", "kirch_neu"},
                new int[]{0, 9}, 30, 5 * 60 + 5, 22 * 60 + 5));
        lines.add(new Line("RB 7", 0, new String[]{"hbf", "altdorf_bf"},
                new int[]{0, 9}, 60, 5 * 60 + 30, 22 * 60 + 30));
    }

    private void stop(String id, String name, String region, double lat, double lon) {
        stops.put(id, new Stop(id, name, region, lat, lon));
    }

    /** Stops whose name or "name, region" is the text; else those containing it. */
    List<Stop> findByName(String text) {
        String lower = text.trim().toLowerCase(Locale.ROOT);
        List<Stop> exact = new ArrayList<>();
        List<Stop> partial = new ArrayList<>();
        for (Stop stop : stops.values()) {
            String name = stop.name.toLowerCase(Locale.ROOT);
            String display = stop.displayName().toLowerCase(Locale.ROOT);
            if (name.equals(lower) || display.equals(lower)) {
                exact.add(stop);
            } else if (display.contains(lower)) {
                partial.add(stop);
            }
        }
        return exact.isEmpty() ? partial : exact;
    }

    static int distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return (int) Math.round(2 * 6371000.0 * Math.asin(Math.min(1.0, Math.sqrt(a))));
    }

    /** The stops within walking distance of a position, nearest first. */
    List<Access> near(double lat, double lon) {
        List<Access> result = new ArrayList<>();
        for (Stop stop : stops.values()) {
            int meters = distance(lat, lon, stop.lat, stop.lon);
            if (meters <= MAX_WALK_M) {
                result.add(new Access(stop, meters));
            }
        }
        result.sort(Comparator.comparingInt(a -> a.meters));
        return result;
    }

    /** The rides of the days around a time, in order of departure. */
    private List<Ride> rides(long around) {
        List<Ride> rides = new ArrayList<>();
        LocalDate day = Instant.ofEpochMilli(around).atZone(zone).toLocalDate();
        for (LocalDate d = day.minusDays(1); !d.isAfter(day.plusDays(1)); d = d.plusDays(1)) {
            long midnight = d.atStartOfDay(zone).toInstant().toEpochMilli();
            for (Line line : lines) {
                int n = line.stops.length;
                int total = line.minutes[n - 1];
                for (int start = line.first; start <= line.last; start += line.headway) {
                    long base = midnight + start * MINUTE;
                    String trip = line.name + "@" + base;
                    Stop endF = stops.get(line.stops[n - 1]);
                    Stop endB = stops.get(line.stops[0]);
                    for (int i = 0; i + 1 < n; i++) {
                        rides.add(new Ride(line, trip + ">", stops.get(line.stops[i]), stops.get(line.stops[i + 1]), endF,
                                base + line.minutes[i] * MINUTE, base + line.minutes[i + 1] * MINUTE, 1));
                        int j = n - 1 - i;
                        rides.add(new Ride(line, trip + "<", stops.get(line.stops[j]), stops.get(line.stops[j - 1]), endB,
                                base + (total - line.minutes[j]) * MINUTE, base + (total - line.minutes[j - 1]) * MINUTE, 2));
                    }
                }
            }
        }
        rides.sort(Comparator.comparingLong((Ride r) -> r.dep).thenComparingLong(r -> r.arr));
        return rides;
    }

    /**
     * The journey that arrives first at one of the targets, leaving the sources (each reached at
     * the given time) no earlier than that; null when there is none.
     */
    Journey earliest(Map<Stop, Long> sources, Map<Stop, Long> targets) {
        long t0 = Long.MAX_VALUE;
        for (long t : sources.values()) {
            t0 = Math.min(t0, t);
        }
        Map<Stop, Long> best = new HashMap<>(sources);
        Map<Stop, Leg> reachedBy = new HashMap<>();
        Map<String, Ride> boarded = new HashMap<>();
        for (Ride ride : rides(t0)) {
            if (ride.dep < t0) {
                continue;
            }
            Ride board = boarded.get(ride.trip);
            if (board == null) {
                Long at = best.get(ride.from);
                long change = sources.containsKey(ride.from) && !reachedBy.containsKey(ride.from) ? 0 : CHANGE;
                if (at == null || at + change > ride.dep) {
                    continue;
                }
                board = ride;
                boarded.put(ride.trip, ride);
            }
            Long known = best.get(ride.to);
            // A target within walking distance of the start is still reached by the first ride to it.
            if (known == null || ride.arr < known || (targets.containsKey(ride.to) && !reachedBy.containsKey(ride.to))) {
                best.put(ride.to, ride.arr);
                reachedBy.put(ride.to, new Leg(board, ride));
            }
        }
        Stop end = null;
        long endTime = Long.MAX_VALUE;
        for (Map.Entry<Stop, Long> target : targets.entrySet()) {
            Long at = best.get(target.getKey());
            if (at != null && reachedBy.containsKey(target.getKey()) && at + target.getValue() < endTime) {
                end = target.getKey();
                endTime = at + target.getValue();
            }
        }
        if (end == null) {
            return null;
        }
        List<Leg> legs = new ArrayList<>();
        for (Stop at = end; reachedBy.containsKey(at); ) {
            Leg leg = reachedBy.get(at);
            legs.add(0, leg);
            at = leg.board.from;
            if (sources.containsKey(at) && best.get(at).equals(sources.get(at))) {
                break;
            }
        }
        return new Journey(legs);
    }
}
