/*
 * Stores a position as whole microdegrees, so a point built from degrees is rounded to six decimal
 * places and reads back as that rounded value. NONE is a separate instance whose fields are zero
 * and whose coordinates flag is false.
 */
package app.galtador.ui;

/**
 * A position in microdegrees (degrees times 1,000,000), as links and the content server carry it.
 * NONE stands for a point without coordinates.
 */
public final class GeoPoint {

    /**
     * Its fields read as 0,0, and distanceTo treats it as that point, so callers check
     * hasCoordinates first.
     */
    public static final GeoPoint NONE = new GeoPoint();

    private static final double EARTH_RADIUS_M = 6371000.0;

    private final int latitude;
    private final int longitude;
    private final boolean coordinates;

    private GeoPoint() {
        this.latitude = 0;
        this.longitude = 0;
        this.coordinates = false;
    }

    /**
     * Longitude first, both in degrees.
     */
    public GeoPoint(double longitude, double latitude) {
        // Rounds to the nearest microdegree, e.g. 9.9876543 degrees becomes 9987654.
        this.longitude = (int) Math.round(longitude * 1000000.0);
        this.latitude = (int) Math.round(latitude * 1000000.0);
        this.coordinates = true;
    }

    public boolean hasCoordinates() {
        return coordinates;
    }

    /** Latitude in microdegrees. */
    public int getLatitude() {
        return latitude;
    }

    /** Longitude in microdegrees. */
    public int getLongitude() {
        return longitude;
    }

    public double getLatitudeDegrees() {
        return latitude / 1000000.0;
    }

    public double getLongitudeDegrees() {
        return longitude / 1000000.0;
    }

    /**
     * Great-circle distance in metres.
     */
    public double distanceTo(GeoPoint other) {
        double lat1 = Math.toRadians(getLatitudeDegrees());
        double lat2 = Math.toRadians(other.getLatitudeDegrees());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(other.getLongitudeDegrees() - getLongitudeDegrees());
        // Haversine formula: a is the squared half-chord between the two points, and the min below
        // keeps rounding error from pushing sqrt(a) above 1, where asin would return NaN.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Example: two points one degree of latitude apart on one meridian give a = sin²(0.008727)
        // ≈ 7.615e-5, asin(0.008727) ≈ 0.008727, times 2 × 6371000 ≈ 111195 m.
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }
}
