/*
 * Holds the colour string of an analogue clock column; it is null when the JSON omits it.
 */
package de.rendavia.mticket.model.ticket;

/**
 * Header column showing an analogue clock in the given colour.
 */
public class TicketHeaderClockContent extends TicketHeaderColumn {

    private String color;

    public String getColor() {
        return color;
    }
}
