/*
 * Keeps one process-wide instance that maps backend ids to Tracker objects. getTracker picks the
 * entry for whichever backend BackendRegistry reports as active. init must run before getInstance
 * or getTracker are used, because getTracker synchronizes on the instance and a null instance
 * throws there. registerTracker and getTracker share the instance's lock, which guards the
 * ArrayMap; ArrayMap itself is not thread-safe. PrefixedTracker is a decorator that puts the
 * active backend's tracking prefix in front of every event key before forwarding the event.
 */
package de.rendavia.mticket.tracking;

import android.app.Activity;
import android.content.Context;

import androidx.collection.ArrayMap;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.backend.structure.Backend;

import java.lang.ref.WeakReference;
import java.util.Map;

public class TrackingManager {
    private static TrackingManager instance;
    /**
     * Keyed by backend id. Every value is non-null, because registerTracker replaces null with
     * NullTracker.instance.
     */
    private final Map<String, Tracker> trackersByBackend;

    /**
     * The prefix is read once, when the wrapper is built. A later backend switch does not change
     * the prefix of an existing wrapper.
     */
    private static class PrefixedTracker extends Tracker {
        private Tracker delegate;
        private String backendPrefix;

        PrefixedTracker(Tracker delegate) {
            super("external.custom");
            this.delegate = delegate;
            this.backendPrefix = BackendRegistry.getActiveBackend().getTrackingPrefix();
        }

        @Override
        public void trackButtonEvent(String scopeKey) {
            // Example: with prefix "x." and scopeKey "buy", the delegate receives "x.buy". All
            // overrides follow this pattern, and trackPageEvent prefixes the title instead.
            this.delegate.trackButtonEvent(this.backendPrefix + scopeKey);
        }

        @Override
        public void trackButtonEvent(String scopeKey, String action) {
            this.delegate.trackButtonEvent(this.backendPrefix + scopeKey, action);
        }

        @Override
        public void trackCartEvent(String scopeKey, TrackingProduct trackingProduct) {
            this.delegate.trackCartEvent(this.backendPrefix + scopeKey, trackingProduct);
        }

        @Override
        public void trackErrorEvent(String scopeKey, String action) {
            this.delegate.trackErrorEvent(this.backendPrefix + scopeKey, action);
        }

        @Override
        public void trackListItemEvent(String scopeKey, String action) {
            this.delegate.trackListItemEvent(this.backendPrefix + scopeKey, action);
        }

        @Override
        public void trackPageEvent(Activity activity, String title) {
            this.delegate.trackPageEvent(activity, this.backendPrefix + title);
        }

        @Override
        public void trackSaleEvent(String scopeKey, TrackingCart trackingCart) {
            this.delegate.trackSaleEvent(this.backendPrefix + scopeKey, trackingCart);
        }
    }

    /**
     * The context argument is not used.
     */
    public TrackingManager(Context context) {
        this.trackersByBackend = new ArrayMap<>();
    }

    public static TrackingManager getInstance() {
        return instance;
    }

    /**
     * When the active backend has no registered tracker, this call returns the bare
     * NullTracker.instance. It also stores a PrefixedTracker that wraps NullTracker under the
     * backend id, so a later call for the same backend returns that wrapper instead.
     */
    public static Tracker getTracker() {
        Tracker tracker;
        TrackingManager trackingManager = getInstance();
        synchronized (trackingManager) {
            Backend backend = BackendRegistry.getActiveBackend();
            tracker = trackingManager.trackersByBackend.get(backend.getId());
            if (tracker == null) {
                tracker = NullTracker.instance;
                trackingManager.trackersByBackend.put(backend.getId(), new PrefixedTracker(tracker));
            }
        }
        return tracker;
    }

    /**
     * Only the first call creates the instance, and later calls with another Context are ignored.
     * The WeakReference is dereferenced immediately, so the constructor simply receives the
     * context.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new TrackingManager(new WeakReference<>(context).get());
        }
    }

    /**
     * Registering again for the same backend id replaces the earlier tracker. A null tracker is
     * stored as NullTracker.instance, so getTracker returns it without a prefix wrapper.
     */
    public synchronized void registerTracker(String backendID, Tracker tracker) {
        if (tracker == null) {
            tracker = NullTracker.instance;
        }
        this.trackersByBackend.put(backendID, tracker);
    }
}
