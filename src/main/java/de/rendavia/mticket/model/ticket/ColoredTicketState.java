/*
 * Holds the single colour string of a solid-fill header column, read from JSON.
 */
package de.rendavia.mticket.model.ticket;

/**
 * Header column filled with one colour.
 */
public class ColoredTicketState extends TicketHeaderColumn {

    private String color;

    public String getColor() {
        return color;
    }
}
