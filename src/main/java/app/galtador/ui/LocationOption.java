/*
 * RouteOption of TYPE_LOCATION made from a display name and coordinates, with the other two
 * constructor values passed as null.
 */
package app.galtador.ui;

/**
 * A position given by coordinates, e.g. the device's location or a point of a link.
 */
public final class LocationOption extends RouteOption {

    public LocationOption(String name, GeoPoint location) {
        super(TYPE_LOCATION, null, name, null, location);
    }
}
