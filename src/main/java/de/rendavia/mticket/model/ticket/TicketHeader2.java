/*
 * Holds the four per-state layouts of a row-based header, each read from its own JSON member and
 * null when that member is missing. The ticket state classes choose which layout applies;
 * ValidState, for example, returns the global one.
 */
package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * Header made of rows of weighted columns, with one layout per ticket state. The global layout
 * fills what a state layout leaves out.
 */
public class TicketHeader2 extends TicketHeader {

    @SerializedName("global")
    private TicketHeaderLayout globalHeader;

    @SerializedName("future")
    private TicketHeaderLayout futureHeader;

    @SerializedName("invalid")
    private TicketHeaderLayout invalidHeader;

    @SerializedName("return_trip")
    private TicketHeaderLayout returnTripHeader;

    /**
     * Alias of getStateId from TicketHeader.
     */
    public int getHeaderStateId() {
        return getStateId();
    }

    public TicketHeaderLayout getGlobalHeader() {
        return globalHeader;
    }

    public TicketHeaderLayout getFutureHeader() {
        return futureHeader;
    }

    public TicketHeaderLayout getInvalidHeader() {
        return invalidHeader;
    }

    public TicketHeaderLayout getReturnTripHeader() {
        return returnTripHeader;
    }
}
