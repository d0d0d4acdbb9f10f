package de.rendavia.mticket.buyticket.productlist;

/**
 * Marks the object a PollingTimerTask polls; the task asks the ManifestSyncGate whether the sync
 * still runs.
 */
public interface PollingOwner {
}
