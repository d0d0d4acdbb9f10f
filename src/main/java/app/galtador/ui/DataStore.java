/*
 * Reads the provider lists from the loaded configuration with Gson and passes them to
 * ProviderRegistry. init must run before getInstance, and AppConfig must already hold its root
 * when load is called.
 */
package app.galtador.ui;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The data of the app that comes with its configuration: the providers ("Providers") and the
 * kinds of things shown nearby ("SurroundingProviders"), handed to {@link ProviderRegistry}.
 */
public final class DataStore {

    /**
     * Set only by init; a second init replaces it with a fresh store.
     */
    private static DataStore instance;

    /**
     * Type tokens keep the element type, so Gson builds ProviderInfo and SurroundingProvider
     * objects rather than plain maps.
     */
    private static final Type PROVIDERS = new TypeToken<List<ProviderInfo>>() {}.getType();
    private static final Type SURROUNDING = new TypeToken<List<SurroundingProvider>>() {}.getType();

    private final Gson gson = new Gson();

    private DataStore() {
    }

    public static void init() {
        instance = new DataStore();
    }

    public static DataStore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DataStore.init was not called");
        }
        return instance;
    }

    /**
     * Reads the providers from the configuration; a configuration that names none has none.
     */
    public void load() throws ActionException {
        JsonObject config = AppConfig.getInstance().getRoot();
        try {
            // An absent key yields null, not an empty list, and that null goes to setProviders as
            // it is.
            List<ProviderInfo> providers = read(config.get("Providers"), PROVIDERS);
            List<SurroundingProvider> surrounding = read(config.get("SurroundingProviders"), SURROUNDING);
            ProviderRegistry.getInstance().setProviders(providers, surrounding);
        } catch (JsonParseException e) {
            throw new ActionException("cannot read the providers", e);
        }
    }

    private <T> List<T> read(JsonElement element, Type type) {
        return (element != null) ? gson.<List<T>>fromJson(element, type) : null;
    }
}
