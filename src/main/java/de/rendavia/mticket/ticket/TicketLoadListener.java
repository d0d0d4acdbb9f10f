package de.rendavia.mticket.ticket;

import de.rendavia.mticket.model.ticket.Ticket;

/**
 * Told by {@link TicketLoadTask} when a stored ticket has been read.
 */
public interface TicketLoadListener {

    /**
     * @param ticket the stored ticket, or null when there is none for the purchase id
     */
    void onTicketLoaded(Ticket ticket);

}
