/*
 * Route option fixed to TYPE_STATION; all other fields go straight to RouteOption.
 */
package app.galtador.ui;

/**
 * A station (stop) of the network, known to the content server by its id.
 */
public final class StationOption extends RouteOption {

    public StationOption(String id, String name, String region, GeoPoint location) {
        super(TYPE_STATION, id, name, region, location);
    }
}
