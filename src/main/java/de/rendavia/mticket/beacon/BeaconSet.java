/*
 * Tracks the beacons in range, keyed by device address, and keeps the nearest one as
 * closestBeacon. addBeacon replaces the sender's entry, re-sorts by distance and tells the
 * listener (cast to BeaconScanner) when the nearest beacon changes. A repeating Timer task,
 * started by addBeacon, drops stale entries. Once the map is empty, the task clears closestBeacon,
 * reports the empty list and stops itself until the next addBeacon.
 */
package de.rendavia.mticket.beacon;

import de.rendavia.mticket.common.LogCat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class BeaconSet {

    /**
     * Both the cleaner period and the maximum age of an entry, in milliseconds.
     */
    private static final long CLEANUP_DELAY = 5000L;

    public interface BeaconSetListener {
    }

    private BeaconSetListener listener;

    private volatile Beacon closestBeacon;

    private final ConcurrentHashMap<String, Beacon> beacons = new ConcurrentHashMap<>();

    private BeaconDistanceComparator distanceComparator = new BeaconDistanceComparator();

    private volatile boolean cleanerScheduled = false;

    public void setListener(BeaconSetListener listener) {
        this.listener = listener;
    }

    public void addBeacon(Beacon beacon) {
        beacons.put(beacon.getAddress(), beacon);

        Beacon newClosestBeacon = null;
        if (beacons.size() > 0) {
            ArrayList<Beacon> list = new ArrayList<>(beacons.values());
            Collections.sort(list, distanceComparator);
            newClosestBeacon = list.get(0);
        }
        // The put above leaves at least one entry, so newClosestBeacon is set here; a clone is
        // stored so closestBeacon is a separate object from the map entry.
        Beacon closestBeaconTmp = (Beacon) newClosestBeacon.clone();

        if (listener != null) {
            // equals ignores distance, so a beacon moving nearer or farther sends no event unless
            // another beacon becomes nearest.
            if (closestBeacon == null) {
                ((BeaconScanner) listener).onClosestBeaconChanged(beacon);
            } else if (!closestBeacon.equals(closestBeaconTmp)) {
                ((BeaconScanner) listener).onClosestBeaconChanged(closestBeaconTmp);
            }
        }

        closestBeacon = closestBeaconTmp;
        // The flag allows only one scheduled cleaner at a time; the cleaner resets it when it
        // stops.
        if (!cleanerScheduled) {
            cleanerScheduled = true;
            Timer timer = new Timer();
            timer.schedule(new CleanerTask(), CLEANUP_DELAY, CLEANUP_DELAY);
        }
    }

    public Beacon getClosestBeacon() {
        return closestBeacon;
    }

    private class CleanerTask extends TimerTask {
        private String TAG = "BeaconSetCleanerTask";

        @Override
        public void run() {
            long ts = System.currentTimeMillis();
            for (Beacon beacon : beacons.values()) {
                // With the first run 5000 ms after scheduling and then one every 5000 ms, a beacon
                // last seen at 1000 is kept at 5000 (age 4000) and removed at 10000 (age 9000).
                if (ts - beacon.getTimestamp() > CLEANUP_DELAY) {
                    LogCat.v(TAG, "Removing beacon: " + beacon);
                    beacons.remove(beacon.getAddress());
                }
            }

            // Only the empty case is reported; if just the closest beacon times out, closestBeacon
            // keeps it until the next addBeacon.
            if (beacons.size() == 0) {
                closestBeacon = null;

                if (listener != null) {
                    ((BeaconScanner) listener).onBeaconListEmpty();
                }
                cancel();
                cleanerScheduled = false;
            }
        }
    }

}
