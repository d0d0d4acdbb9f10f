package app.galtador.ui;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Captures the generic type of the stored search provider keys.
 */
final class StringListTypeToken
        extends TypeToken<List<String>> {
    private AppSettings settings;
    /**
     * loadSearchProviders casts the parsed list to ArrayList.
     */
    StringListTypeToken(AppSettings settings) {
        super();
        this.settings = settings;
    }
}
