/*
 * Keeps past start, destination and via searches in memory, read once from the preferences file
 * shared with FavoritePointStore under its own key, and rewrites the stored list after each
 * change. Each search is held as a Route made from a ScheduleResponse that only carries the
 * points. getAll returns sorted copies, add records a use and trims the history, update sets a
 * stored search's favourite flag, and remove deletes one.
 */
package app.galtador.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The searches the user made (start, destination, via), kept in the app's history preferences:
 * favourites first, then the most recently used. Entries that are not favourites are kept up to
 * a limit.
 */
public final class FavoriteTimetableStore {

    private static final String KEY = "timetables";
    /**
     * Position i is route point index i, so start is 0, destination 1 and via 2; a key absent in
     * storage leaves that point unset.
     */
    private static final String[] POINT_KEYS = {"start", "dest", "via"};
    private static final int MAX_HISTORY = 20;

    private static final FavoriteTimetableStore instance = new FavoriteTimetableStore();

    private List<Timetable> timetables;

    private FavoriteTimetableStore() {
    }

    public static FavoriteTimetableStore getInstance() {
        return instance;
    }

    private List<Timetable> timetables() {
        if (timetables == null) {
            timetables = new ArrayList<>();
            String json = FavoritePointStore.preferences().getString(KEY, "[]");
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                JsonObject entry = element.getAsJsonObject();
                Route route = new ScheduleResponse();
                for (int i = 0; i < POINT_KEYS.length; i++) {
                    if (entry.has(POINT_KEYS[i])) {
                        route.setPoint(RouteOption.fromJson(entry.getAsJsonObject(POINT_KEYS[i])), i);
                    }
                }
                timetables.add(new Timetable(route, entry.get("favorite").getAsBoolean(), entry.get("used").getAsLong()));
            }
        }
        return timetables;
    }

    private void store() {
        JsonArray stored = new JsonArray();
        for (Timetable timetable : timetables()) {
            JsonObject entry = new JsonObject();
            for (int i = 0; i < POINT_KEYS.length; i++) {
                if (timetable.getRoute().hasPoint(i)) {
                    entry.add(POINT_KEYS[i], timetable.getRoute().getPoint(i).toJson());
                }
            }
            entry.addProperty("favorite", timetable.isFavorite());
            entry.addProperty("used", timetable.getUsed());
            stored.add(entry);
        }
        FavoritePointStore.preferences().edit().putString(KEY, stored.toString()).apply();
    }

    /**
     * Copies of the stored searches, favourites first, then the most recently used.
     */
    public synchronized List<Timetable> getAll() {
        List<Timetable> result = new ArrayList<>();
        for (Timetable timetable : timetables()) {
            // The copy is a new Timetable but shares the stored Route object.
            result.add(new Timetable(timetable.getRoute(), timetable.isFavorite(), timetable.getUsed()));
        }
        Collections.sort(result, new Comparator<Timetable>() {
            @Override
            public int compare(Timetable a, Timetable b) {
                if (a.isFavorite() != b.isFavorite()) {
                    return a.isFavorite() ? -1 : 1;
                }
                return Long.compare(b.getUsed(), a.getUsed());
            }
        });
        return result;
    }

    /**
     * Records that the user searched the route's points.
     */
    public synchronized void add(Route route) {
        Timetable timetable = find(route);
        if (timetable == null) {
            // A new entry gets its own Route holding the same three points, so later setPoint
            // calls on the caller's Route do not alter it; its use time is set just below.
            Route search = new ScheduleResponse();
            for (int i = 0; i < 3; i++) {
                search.setPoint(route.getPoint(i), i);
            }
            timetable = new Timetable(search, false, 0L);
            timetables().add(timetable);
        }
        timetable.setUsed(TimeProvider.getInstance().currentTimeMillis());
        List<Timetable> history = new ArrayList<>();
        // getAll's order puts the newest non-favourites first, so with 22 of them the two least
        // recently used are removed; each is found again in the stored list through its Route.
        for (Timetable stored : getAll()) {
            if (!stored.isFavorite()) {
                history.add(stored);
            }
        }
        for (int i = MAX_HISTORY; i < history.size(); i++) {
            timetables().remove(find(history.get(i).getRoute()));
        }
        store();
    }

    /**
     * Only a search already stored changes; an unknown one is ignored rather than added.
     */
    public synchronized void update(Timetable timetable, boolean favorite) {
        Timetable stored = find(timetable.getRoute());
        if (stored != null) {
            stored.setFavorite(favorite);
            store();
        }
    }

    public synchronized void remove(Timetable timetable) {
        Timetable stored = find(timetable.getRoute());
        if (stored != null) {
            timetables().remove(stored);
            store();
        }
    }

    private Timetable find(Route route) {
        for (Timetable timetable : timetables()) {
            // Matching uses sameSearch, so a copy from getAll, which shares the stored Route,
            // finds its entry.
            if (timetable.sameSearch(route)) {
                return timetable;
            }
        }
        return null;
    }
}
