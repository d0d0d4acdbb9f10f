package de.rendavia.mticket.buyticket.productlist;

/**
 * Told once when a PollingTimerTask stops polling.
 */
public interface PollingCallback {

    /**
     * @param timedOut true when the task gave up after its maximum number of attempts, false when
     *                 the awaited state ended before that
     */
    void onFinished(boolean timedOut);
}
