/*
 * Holds the app configuration as a lazily cached JSON tree, parsed from the content manifest's
 * "config" entry. getRoot reads and parses the entry file again, under the instance lock, whenever
 * the manifest's revision and timestamp differ from those of the cached copy. getJson walks a key
 * path down through nested objects, and getValue turns the result into plain Java maps, lists,
 * strings, booleans and doubles.
 */
package app.galtador.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app configuration: the "config" entry of the content manifest, a JSON object. Values are
 * looked up by a path of keys, e.g. {"Webcams"} or {@link #FEEDBACK_EMAIL}; objects come back as
 * HashMap, arrays as List, texts as String, numbers as Double.
 */
public final class AppConfig {

    /** The address feedback mails go to. */
    public static final String[] FEEDBACK_EMAIL = {"Feedback", "Email"};

    /**
     * The single instance; the cache fields below are only assigned inside the synchronized
     * getRoot.
     */
    private static final AppConfig instance = new AppConfig();

    /**
     * The revision and timestamp of the manifest that root was parsed from, in the form
     * revision@milliseconds.
     */
    private String loadedRevision;
    private JsonObject root;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * The configuration as read from the current manifest's entry; read again when the manifest
     * changed.
     */
    synchronized JsonObject getRoot() throws ActionException {
        ImageLoader loader = ImageLoader.getInstance();
        ImageLoader.Manifest manifest = loader.getManifest();
        // Checked on every call, so a manifest without a config entry fails even when an older
        // root is still cached.
        if (!loader.hasEntry("config")) {
            throw new ActionException("no configuration");
        }
        // Adding the timestamp also forces a reload when a newer manifest keeps the same revision.
        String revision = manifest.getRevision() + "@" + manifest.getTimestamp().getTime();
        if (root == null || !revision.equals(loadedRevision)) {
            try {
                String json = new String(Files.readAllBytes(loader.getEntryFile("config").toPath()), StandardCharsets.UTF_8);
                // A parse error, or a root that is not an object, throws a RuntimeException from
                // Gson, which is caught below; root and loadedRevision then keep their previous
                // values.
                root = JsonParser.parseString(json).getAsJsonObject();
                loadedRevision = revision;
            } catch (IOException | RuntimeException e) {
                throw new ActionException("cannot read the configuration", e);
            }
        }
        return root;
    }

    /**
     * The JSON value at the path.
     */
    JsonElement getJson(String... path) throws ActionException {
        JsonElement element = getRoot();
        for (String key : path) {
            // A key reached at a value that is not an object, or after a missing key, ends the
            // walk with an error naming the whole path, e.g. Feedback/Email.
            if (element == null || !element.isJsonObject()) {
                throw new ActionException("no configuration value " + String.join("/", path));
            }
            element = element.getAsJsonObject().get(key);
        }
        // An explicit JSON null counts as missing, so callers never receive JsonNull; an empty
        // path returns the root itself.
        if (element == null || element.isJsonNull()) {
            throw new ActionException("no configuration value " + String.join("/", path));
        }
        return element;
    }

    public Object getValue(String... path) throws ActionException {
        return toValue(getJson(path));
    }

    /**
     * Converts recursively; every JSON number becomes a Double, so an integer 30 comes back as
     * 30.0.
     */
    private static Object toValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), toValue(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            List<Object> list = new ArrayList<>(array.size());
            for (JsonElement item : array) {
                list.add(toValue(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            return primitive.getAsDouble();
        }
        return primitive.getAsString();
    }
}
