/*
 * Static helpers that replace a null list with an empty one.
 */
package app.galtador.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Null-safe list helpers.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /**
     * @return the list, or a new empty (modifiable) list for null
     */
    public static <T> List<T> nonNull(List<T> list) {
        // For callers that will add to the result; the fresh list is not shared with anyone.
        return (list != null) ? list : new ArrayList<T>();
    }

    /**
     * @return the list, or the shared immutable empty list for null
     */
    public static <T> List<T> emptyIfNull(List<T> list) {
        // Nothing is allocated, but adding to the result returned for null throws
        // UnsupportedOperationException.
        return (list != null) ? list : Collections.<T>emptyList();
    }
}
