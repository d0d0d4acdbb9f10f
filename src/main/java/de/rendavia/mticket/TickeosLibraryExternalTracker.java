/*
 * Base of the trackers a host app supplies: every subclass passes the same fixed string
 * "external.custom" to Tracker.
 */
package de.rendavia.mticket;

import de.rendavia.mticket.tracking.Tracker;

/**
 * A tracker the host app registers for a backend with
 * {@link TickeosLibrary#setExternalTrackerForBackend}.
 */
public abstract class TickeosLibraryExternalTracker extends Tracker {

    protected TickeosLibraryExternalTracker() {
        super("external.custom");
    }
}
