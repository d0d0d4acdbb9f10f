package app.galtador.ui;

import androidx.collection.ArrayMap;

import com.google.gson.reflect.TypeToken;

/**
 * Captures the generic type of the stored surrounding options.
 */
final class ArrayMapTypeToken
        extends TypeToken<ArrayMap<String, Boolean>> {
    private AppSettings settings;
    /**
     * getType yields the ArrayMap<String, Boolean> type for the JSON mapper.
     */
    ArrayMapTypeToken(AppSettings settings) {
        super();
        this.settings = settings;
    }
}
