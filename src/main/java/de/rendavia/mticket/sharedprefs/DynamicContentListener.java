/*
 * A single callback carrying the new value of the flag after it changes.
 */
package de.rendavia.mticket.sharedprefs;

/**
 * Told when the backend changes whether dynamic content is required
 * (header X-Eos-Dynamic-Content-Required).
 */
public interface DynamicContentListener {

    void onDynamicContentChanged(boolean required);
}
