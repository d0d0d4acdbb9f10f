/*
 * Merges two optional headers area by area, giving the state's header priority over the ticket's.
 * When either header is missing, the other is returned unchanged.
 */
package de.rendavia.mticket.ticket.header;

import de.rendavia.mticket.model.ticket.TicketHeader3;
import de.rendavia.mticket.model.ticket.TicketHeaderColumn;

/**
 * Builds the five-area header of a ticket state from the ticket's header and the state's own
 * header (the header option while not yet valid, the fallback header while invalid).
 */
public final class TicketHeaderFactory2 {

    private TicketHeaderFactory2() {
    }

    /**
     * Each area comes from the state header where it sets one, else from the ticket's header.
     * Without a state header the ticket's header is returned as it is.
     */
    public static TicketHeader3 create(TicketHeader3 header, TicketHeader3 stateHeader) {
        // If both headers are null, the result is null.
        if (stateHeader == null) {
            return header;
        }
        if (header == null) {
            return stateHeader;
        }
        // Example: a state header that sets only left yields the ticket's background, top, bottom
        // and right with the state's left; the argument order background, left, top, bottom, right
        // matches the getters read here.
        return new TicketHeader3(
                pick(stateHeader.getBackground(), header.getBackground()),
                pick(stateHeader.getLeft(), header.getLeft()),
                pick(stateHeader.getTop(), header.getTop()),
                pick(stateHeader.getBottom(), header.getBottom()),
                pick(stateHeader.getRight(), header.getRight()));
    }

    /**
     * A null area counts as not set by that header.
     */
    private static TicketHeaderColumn pick(TicketHeaderColumn preferred, TicketHeaderColumn fallback) {
        return preferred != null ? preferred : fallback;
    }
}
