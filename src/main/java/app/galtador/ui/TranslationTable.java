/*
 * String lookup table that can be case-insensitive by lower-casing keys with the German locale;
 * toLowerCaseMap prepares a matching map from raw values.
 */
package app.galtador.ui;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TranslationTable {

    public static final TranslationTable EMPTY = new TranslationTable(null, false);

    private final boolean lowerCaseKeys;

    private final HashMap<String, String> values;

    public TranslationTable(HashMap<String, String> map, boolean lowerCaseKeys) {
        this.values = map;
        this.lowerCaseKeys = lowerCaseKeys;
    }

    public static HashMap<String, String> toLowerCaseMap(HashMap<String, Object> paramHashMap) {
        HashMap localHashMap = new HashMap(paramHashMap.size());
        for (Map.Entry localEntry : paramHashMap.entrySet()) {
            Object localObject = localEntry.getValue();
            // Non-string values are dropped, and keys that collide after lower-casing keep the
            // entry that the map iterates last.
            if ((localObject instanceof String))
                localHashMap.put(((String) localEntry.getKey()).toLowerCase(Locale.GERMAN),
                        (String) localObject);
        }
        return localHashMap;
    }

    public final String lookup(String key) {
        if (this.values == null) {
            // A table without a map, such as EMPTY, finds nothing.
            key = null;
        } else {
            if (this.lowerCaseKeys)
                key = key.toLowerCase(Locale.GERMAN);
            key = (String) this.values.get(key);
        }
        return key;
    }

    /**
     * Falls back to the caller's key as given, not lower-cased: with lowerCaseKeys true and no
     * entry for Stop, the result is Stop.
     */
    public final String lookupOrDefault(String key) {
        String localString = lookup(key);
        if (localString == null)
            localString = key;
        return localString;
    }
}
