/*
 * Declares one abstract method per event kind: button, cart, error, list item, page and sale, with
 * button events offered with and without an action. Subclasses pass their type string to the
 * constructor.
 */
package de.rendavia.mticket.tracking;

import android.app.Activity;

/**
 * Receives the library's tracking events. An app registers one per backend through
 * TrackingManager; scope keys and page titles are the library's tracking strings.
 */
public abstract class Tracker {

    /**
     * What kind of tracker this is, e.g. "external.custom".
     */
    protected final String type;

    /**
     * The type is set once here and cannot change afterwards.
     */
    protected Tracker(String type) {
        this.type = type;
    }

    public abstract void trackButtonEvent(String scopeKey);

    public abstract void trackButtonEvent(String scopeKey, String action);

    public abstract void trackCartEvent(String scopeKey, TrackingProduct trackingProduct);

    public abstract void trackErrorEvent(String scopeKey, String action);

    public abstract void trackListItemEvent(String scopeKey, String action);

    public abstract void trackPageEvent(Activity activity, String title);

    public abstract void trackSaleEvent(String scopeKey, TrackingCart trackingCart);
}
