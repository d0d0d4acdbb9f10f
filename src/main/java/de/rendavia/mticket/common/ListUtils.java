/*
 * Null-tolerant helpers that always return new, modifiable ArrayLists.
 */
package de.rendavia.mticket.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Small list helpers.
 */
public class ListUtils {

    /**
     * @return true for null and for an empty collection
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * @return a new modifiable list of the given items, in their order
     */
    @SafeVarargs
    public static <T> ArrayList<T> asArrayList(T... items) {
        // The capacity is sized to the arguments; an explicitly null array throws
        // NullPointerException here.
        ArrayList<T> list = new ArrayList<>(items.length);
        Collections.addAll(list, items);
        return list;
    }

    /**
     * @return the text of each element (String.valueOf), an empty list for null
     */
    public static List<String> toStringList(Collection<?> items) {
        List<String> result = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                // String.valueOf keeps null elements, turning them into the text "null".
                result.add(String.valueOf(item));
            }
        }
        return result;
    }
}
