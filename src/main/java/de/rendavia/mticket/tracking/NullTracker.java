/*
 * Implements every Tracker event method with an empty body, so callers can report events without
 * checking whether a real tracker exists.
 */
package de.rendavia.mticket.tracking;

import android.app.Activity;

/**
 * The tracker in use while no outside tracker is registered: it drops every event.
 */
public class NullTracker extends Tracker {

    /**
     * One shared instance is enough because the class keeps no state beyond its type.
     */
    public static final NullTracker instance = new NullTracker();

    /**
     * The private constructor leaves instance as the only object of this class.
     */
    private NullTracker() {
        super("null");
    }

    @Override
    public void trackButtonEvent(String scopeKey) {
    }

    @Override
    public void trackButtonEvent(String scopeKey, String action) {
    }

    @Override
    public void trackCartEvent(String scopeKey, TrackingProduct trackingProduct) {
    }

    @Override
    public void trackErrorEvent(String scopeKey, String action) {
    }

    @Override
    public void trackListItemEvent(String scopeKey, String action) {
    }

    @Override
    public void trackPageEvent(Activity activity, String title) {
    }

    @Override
    public void trackSaleEvent(String scopeKey, TrackingCart trackingCart) {
    }
}
