/*
 * Keeps a process-wide, duplicate-free list of backend change listeners in a static
 * CopyOnWriteArrayList that register and unregister edit.
 */
package de.rendavia.mticket.helper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the listeners that follow a change of the active backend.
 */
public class BackendChangeHelper {

    /**
     * Follows a change of the active backend.
     */
    public interface InspectionLifecycleListener {

        void onBackendChanged(String oldBackendId, String newBackendId);

        /**
         * @param progress 0 to 100; 100 when the change is done
         */
        void onBackendChangeProgressUpdate(int progress);
    }

    /**
     * Copy-on-write lets the list be iterated while listeners register or unregister, at the cost
     * of a copy on every change.
     */
    private static final List<InspectionLifecycleListener> listeners = new CopyOnWriteArrayList<>();

    public static void register(InspectionLifecycleListener listener) {
        // Registering the same listener twice (by equals) keeps one entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(InspectionLifecycleListener listener) {
        // Listeners that aren't registered are ignored.
        listeners.remove(listener);
    }
}
