/*
 * Lists the optional outside libraries in display order, each with a class that marks it, and
 * checks through class loading whether that class is present. Callers pass an entry's class name
 * to isAvailable, and a null class name gives false.
 */
package de.rendavia.mticket.internal;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The optional outside libraries the library can work with, and whether each is on the class
 * path. None of them is part of this project.
 */
public final class LibraryRegistry {

    /**
     * Display name of each optional library and a class it ships; a null class is a library whose
     * classes this project does not know, and it counts as absent.
     */
    public static final Map<String, String> LIBRARIES;

    static {
        // LinkedHashMap keeps the order of the puts for display; the unmodifiable wrapper stops
        // callers changing the list.
        Map<String, String> libraries = new LinkedHashMap<>();
        libraries.put("Card IO", "io.card.payment.CardIOActivity");
        libraries.put("Paypal Magnes", "lib.android.paypal.com.magnessdk.MagnesSDK");
        // No class is known for this entry, so isAvailable always reports it absent.
        libraries.put("Secure Ticketing", null);
        LIBRARIES = Collections.unmodifiableMap(libraries);
    }

    private LibraryRegistry() {
    }

    /**
     * @param className a class of the library
     * @return whether that class can be loaded
     */
    public static boolean isAvailable(String className) {
        if (className == null) {
            return false;
        }
        try {
            // With initialize false the class is loaded without running its static initializer,
            // using the loader of this class rather than the caller's.
            Class.forName(className, false, LibraryRegistry.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
