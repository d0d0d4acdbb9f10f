package de.rendavia.mticket.peer.ticket;

import de.rendavia.mticket.model.ticket.BaseTicketMeta;

/**
 * Told when a return trip has been activated and stored.
 */
public interface ReturnTripListener {

    /**
     * @param ticketMeta the ticket meta with the return trip's validity
     */
    void onTicketMetaLoaded(BaseTicketMeta ticketMeta);

}
