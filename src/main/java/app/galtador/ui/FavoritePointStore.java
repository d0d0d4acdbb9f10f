/*
 * Keeps the search points in memory after first reading them from a preferences file, and writes
 * the whole list back after each change. find returns sorted copies, add marks a point as used and
 * trims the history, save stores a favourite flag, and remove deletes an entry.
 * FavoriteTimetableStore uses the same preferences file through preferences(). All public methods
 * lock the instance, so no caller sees a half-changed list.
 */
package app.galtador.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.allavan.uptrade.android.core.EosApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The points the user searched with, kept in the app's history preferences: favourites first,
 * then the most recently used. Entries that are not favourites are kept up to a limit.
 */
public final class FavoritePointStore {

    static final String PREFERENCES_SUFFIX = ".History";
    private static final String KEY = "points";
    private static final int MAX_HISTORY = 20;

    private static final FavoritePointStore instance = new FavoritePointStore();

    private List<Point> points;

    private FavoritePointStore() {
    }

    public static FavoritePointStore getInstance() {
        return instance;
    }

    /**
     * The file name is AppSession's prefix plus ".History"; the prefix is read again on each call.
     */
    static SharedPreferences preferences() {
        return EosApplication.getInstance().getSharedPreferences(
                AppSession.getPreferencesPrefix() + PREFERENCES_SUFFIX, Context.MODE_PRIVATE);
    }

    private List<Point> points() {
        if (points == null) {
            points = new ArrayList<>();
            // Stored form: [{"point": {...}, "favorite": true, "used": millis}, ...]; an entry
            // missing "favorite" or "used" makes the load throw.
            JsonArray stored = JsonParser.parseString(preferences().getString(KEY, "[]")).getAsJsonArray();
            for (JsonElement element : stored) {
                JsonObject entry = element.getAsJsonObject();
                points.add(new Point(RouteOption.fromJson(entry.getAsJsonObject("point")),
                        entry.get("favorite").getAsBoolean(), entry.get("used").getAsLong()));
            }
        }
        return points;
    }

    private void store() {
        JsonArray stored = new JsonArray();
        for (Point point : points()) {
            JsonObject entry = new JsonObject();
            entry.add("point", point.getPoint().toJson());
            entry.addProperty("favorite", point.isFavorite());
            entry.addProperty("used", point.getUsed());
            stored.add(entry);
        }
        // apply writes the file in the background; the in-memory list is already current.
        preferences().edit().putString(KEY, stored.toString()).apply();
    }

    /**
     * The points whose name contains the text (null: all) and whose type is the given one (null:
     * any), favourites first, then the most recently used. The points are copies.
     */
    public synchronized List<Point> find(String text, Integer type) {
        List<Point> result = new ArrayList<>();
        String lower = (text != null) ? text.toLowerCase(Locale.ROOT) : null;
        for (Point point : points()) {
            RouteOption option = point.getPoint();
            // Text matching ignores case using Locale.ROOT, so e.g. "ULM" finds "Ulm Hbf".
            if ((type == null || option.getType() == type)
                    && (lower == null || option.getDisplayName().toLowerCase(Locale.ROOT).contains(lower))) {
                // Copies are returned so callers can change a flag without touching the store;
                // save writes such a change back.
                result.add(new Point(option, point.isFavorite(), point.getUsed()));
            }
        }
        Collections.sort(result, new Comparator<Point>() {
            @Override
            public int compare(Point a, Point b) {
                // Example: a favourite used long ago still comes before any non-favourite; two
                // non-favourites used at 500 and 900 come in the order 900, 500.
                if (a.isFavorite() != b.isFavorite()) {
                    return a.isFavorite() ? -1 : 1;
                }
                return Long.compare(b.getUsed(), a.getUsed());
            }
        });
        return result;
    }

    /**
     * Records that the user searched with the point.
     */
    public synchronized void add(RouteOption option) {
        Point point = findPoint(option);
        if (point == null) {
            point = new Point(option);
            points().add(point);
        }
        point.setUsed(TimeProvider.getInstance().currentTimeMillis());
        prune();
        store();
    }

    /**
     * Stores the point's favourite flag.
     */
    public synchronized void save(Point point) {
        Point stored = findPoint(point.getPoint());
        if (stored == null) {
            // A point not yet stored is added as a non-favourite with the given use time and then
            // gets the requested flag.
            stored = new Point(point.getPoint(), false, point.getUsed());
            points().add(stored);
        }
        stored.setFavorite(point.isFavorite());
        store();
    }

    public synchronized void remove(Point point) {
        Point stored = findPoint(point.getPoint());
        if (stored != null) {
            points().remove(stored);
            store();
        }
    }

    /**
     * Reads the stored points again.
     */
    public synchronized void refresh() {
        points = null;
    }

    private Point findPoint(RouteOption option) {
        for (Point point : points()) {
            if (point.getPoint().equals(option)) {
                return point;
            }
        }
        return null;
    }

    private void prune() {
        List<Point> history = new ArrayList<>();
        for (Point point : points()) {
            if (!point.isFavorite()) {
                history.add(point);
            }
        }
        Collections.sort(history, new Comparator<Point>() {
            @Override
            public int compare(Point a, Point b) {
                return Long.compare(b.getUsed(), a.getUsed());
            }
        });
        // Only non-favourites are counted, sorted newest first, so with 23 of them the three least
        // recently used are dropped; favourites are never pruned.
        for (int i = MAX_HISTORY; i < history.size(); i++) {
            points().remove(history.get(i));
        }
    }
}
