/*
 * Adds one flag to the timing text column; limited is false unless the JSON sets it.
 */
package de.rendavia.mticket.model.ticket;

/**
 * Header column counting the time since the begin of the current ticket state. A limited column
 * shows the time limit itself instead of the running time.
 */
public class TicketHeaderStateContent extends TicketTimingInfo {

    private boolean limited;

    public boolean isLimited() {
        return limited;
    }
}
