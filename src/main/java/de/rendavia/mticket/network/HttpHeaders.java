/*
 * Keeps header fields in a case-insensitive map and carries them through an Android Bundle. One
 * constructor reads HttpURLConnection's header map, and the other restores a Bundle made by
 * toBundle; get and contains look up names regardless of case.
 */
package de.rendavia.mticket.network;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * HTTP header fields by name. Names are matched ignoring case, as HTTP defines; the status line,
 * which HttpURLConnection lists under a null name, is not a header and is left out.
 */
public class HttpHeaders {

    /**
     * Values are held as ArrayList because Bundle stores string lists only in that type.
     */
    private final TreeMap<String, ArrayList<String>> fields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public HttpHeaders(Map<String, List<String>> headerFields) {
        if (headerFields != null) {
            for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
                // Two input names that differ only in case share one key here, and the later entry
                // replaces the earlier one's values.
                if (entry.getKey() != null && entry.getValue() != null) {
                    fields.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                }
            }
        }
    }

    /**
     * Restores the fields written by {@link #toBundle()}.
     */
    public HttpHeaders(Bundle bundle) {
        if (bundle != null) {
            for (String name : bundle.keySet()) {
                ArrayList<String> values = bundle.getStringArrayList(name);
                if (values != null) {
                    fields.put(name, values);
                }
            }
        }
    }

    public boolean contains(String name) {
        // The null check comes first because the case-insensitive comparator cannot compare null.
        return name != null && fields.containsKey(name);
    }

    /**
     * The first value of the field, or null if there is none.
     */
    public String get(String name) {
        List<String> values = name == null ? null : fields.get(name);
        // Example: values ["a","b"] give "a"; an empty list gives null, just like a missing field.
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, ArrayList<String>> entry : fields.entrySet()) {
            bundle.putStringArrayList(entry.getKey(), entry.getValue());
        }
        return bundle;
    }
}
