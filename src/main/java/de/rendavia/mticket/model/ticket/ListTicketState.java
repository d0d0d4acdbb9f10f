/*
 * Holds the orientation and colour list of a gradient header column; when the JSON leaves them
 * out, both keep their defaults, vertical and an empty list.
 */
package de.rendavia.mticket.model.ticket;

import java.util.ArrayList;
import java.util.List;

/**
 * Header column filled with a gradient of one to three colours.
 */
public class ListTicketState extends TicketHeaderColumn {

    /**
     * "horizontal" or "vertical".
     */
    private String orientation = "vertical";

    private List<String> colors = new ArrayList<>();

    public String getOrientation() {
        return orientation;
    }

    public List<String> getColors() {
        return colors;
    }
}
