package de.rendavia.mticket.common;

/**
 * Told by {@link Clock} when the library's time jumps: a server time that moves the clock, or a
 * change of the device's time or time zone. Called on the main thread.
 */
public interface TimeChangeListener {

    /**
     * @param referenceTime the library time in epoch milliseconds just before the change
     */
    void onTimeChanged(long referenceTime);
}
