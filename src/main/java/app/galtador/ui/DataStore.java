package app.galtador.ui;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The data of the app that comes with its configuration: the providers ("Providers") and the
 * kinds of things shown nearby ("SurroundingProviders"), handed to {@link ProviderRegistry}.
 */
public final class DataStore {

    private static DataStore instance;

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
     * Reads the providers from the configuration; a configuration without surrounding providers
     * has none.
     */
    public void load() throws ActionException {
        AppConfig config = AppConfig.getInstance();
        try {
            List<ProviderInfo> providers = gson.fromJson(config.getJson("Providers"), PROVIDERS);
            List<SurroundingProvider> surrounding = null;
            JsonElement element = config.getRoot().get("SurroundingProviders");
            if (element != null) {
                surrounding = gson.fromJson(element, SURROUNDING);
            }
            ProviderRegistry.getInstance().setProviders(providers, surrounding);
        } catch (JsonParseException e) {
            throw new ActionException("cannot read the providers", e);
        }
    }
}
