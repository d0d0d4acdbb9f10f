/*
 * Holds one Gson with default settings, created eagerly, for the whole app; toJson writes with it
 * and JsonMapper reads through the package-private getGson.
 */
package app.galtador.ui;

import com.google.gson.Gson;

/**
 * The shared Gson instance of the app, for writing values as JSON.
 */
public final class JsonHelper {

    private static final JsonHelper instance = new JsonHelper();

    private final Gson gson = new Gson();

    private JsonHelper() {
    }

    public static JsonHelper getInstance() {
        return instance;
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }

    final Gson getGson() {
        return gson;
    }
}
