/*
 * Strips the block prefix from form field names to get their key.
 */
package de.rendavia.mticket.modelutils;

/**
 * Field names of customer and personalization forms carry their block as a prefix, for example
 * "customer_birthday" or "personalization_first_name". The key is the name without it.
 */
public class FieldNameUtils {

    private static final String[] PREFIXES = {"customer_", "personalization_"};

    /**
     * "personalization_first_name" gives "first_name"; a name without a known prefix is returned
     * unchanged.
     */
    public static String toKey(String fieldName) {
        // A null name stays null.
        if (fieldName == null) {
            return null;
        }
        // Prefixes are tried in array order and the first match wins; "customer_" alone gives the
        // empty string.
        for (String prefix : PREFIXES) {
            if (fieldName.startsWith(prefix)) {
                return fieldName.substring(prefix.length());
            }
        }
        return fieldName;
    }
}
