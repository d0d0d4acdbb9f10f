/*
 * Orders Beacon objects by estimated distance, nearest first; BeaconSet sorts with it and takes
 * the first element as the closest beacon.
 */
package de.rendavia.mticket.beacon;

import java.util.Comparator;

public class BeaconDistanceComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        Beacon b1 = (Beacon) o1;
        Beacon b2 = (Beacon) o2;

        if (b1.getDistance() < b2.getDistance()) {
            return -1;
        } else if (b1.getDistance() > b2.getDistance()) {
            return 1;
        } else {
            return 0;
        }
    }
}
