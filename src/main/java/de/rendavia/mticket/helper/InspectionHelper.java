/*
 * Keeps a process-wide, duplicate-free list of inspection listeners in a static
 * CopyOnWriteArrayList.
 */
package de.rendavia.mticket.helper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the screens that follow a ticket inspection while they are started.
 */
public class InspectionHelper {

    /**
     * A screen that follows a ticket inspection.
     */
    public interface InspectionLifecycleListener {
    }

    /**
     * Static, so listeners stay until removed, and a screen must call removeListener when it
     * stops.
     */
    private static final List<InspectionLifecycleListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(InspectionLifecycleListener listener) {
        // Adding the same listener twice (by equals) keeps one entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(InspectionLifecycleListener listener) {
        listeners.remove(listener);
    }
}
