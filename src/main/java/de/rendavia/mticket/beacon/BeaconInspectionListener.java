package de.rendavia.mticket.beacon;

/**
 * Told by {@link BeaconScanner} when a ticket inspection beacon comes into range and when none is
 * left in range.
 */
public interface BeaconInspectionListener {

    /**
     * The closest inspection beacon; called again whenever the closest beacon changes.
     */
    void onTicketInspectionInProgress(Beacon beacon);

    /**
     * No inspection beacon is in range any more.
     */
    void onTicketInspectionFinished();
}
