/*
 * One part of a connection: its departure and arrival stops, an optional line and a walk flag.
 * getItem turns it into the list item that provides its icon.
 */
package app.galtador.ui;

/**
 * One part of a connection: from its departure to its arrival, riding a line or walking.
 */
public final class TripSection {

    private DelayedStop departure;
    private DelayedStop arrival;
    private TransportLine line;
    private boolean walk;

    public RouteStop getDeparture() {
        return departure;
    }

    public RouteStop getArrival() {
        return arrival;
    }

    /**
     * Null for a walk.
     */
    public TransportLine getLine() {
        return line;
    }

    /**
     * A {@link LineItem} for a ride, a plain item for a walk, else null.
     */
    public ListItem getItem() {
        // The line wins over the walk flag. A part with neither gives null, so no icon is shown
        // for it.
        if (line != null) {
            return new LineItem(line);
        }
        return walk ? new ListItem((Owner) null) : null;
    }
}
