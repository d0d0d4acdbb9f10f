/*
 * Orders places by straight-line distance from a device position. sortByDistance copies the list
 * and sorts the copy with a comparator that asks distance for each side. distance uses Android's
 * distanceBetween and sends places without coordinates to the end.
 */
package de.rendavia.mticket.common;

import android.location.Location;

import de.rendavia.mticket.model.location.PlaceLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Location helpers.
 */
public class LocationUtils {

    /**
     * Sorts places by their distance to the given position, nearest first. Places without
     * coordinates go to the end in their order. Without a position the list is returned as it is.
     *
     * @return a new sorted list
     */
    public static List<PlaceLocation> sortByDistance(List<PlaceLocation> places, final Location position) {
        if (position == null) {
            // The same list object comes back here, not a copy, so a caller that changes the
            // result also changes its input.
            return places;
        }
        List<PlaceLocation> sorted = new ArrayList<>(places);
        Collections.sort(sorted, new Comparator<PlaceLocation>() {
            @Override
            public int compare(PlaceLocation a, PlaceLocation b) {
                return Float.compare(distance(a, position), distance(b, position));
            }
        });
        return sorted;
    }

    private static float distance(PlaceLocation place, Location position) {
        if (!place.hasCoordinates()) {
            // MAX_VALUE makes all places without coordinates compare equal to each other, and
            // Collections.sort is stable, so they keep their input order behind the located ones.
            return Float.MAX_VALUE;
        }
        float[] result = new float[1];
        Location.distanceBetween(position.getLatitude(), position.getLongitude(), place.getLat(), place.getLon(), result);
        return result[0];
    }
}
