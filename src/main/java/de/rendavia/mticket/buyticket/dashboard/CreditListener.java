package de.rendavia.mticket.buyticket.dashboard;

import de.rendavia.mticket.model.ticket.BaseTicketMeta;

/**
 * Receives the ticket meta that LoadTicketTask loaded by purchase id.
 */
public interface CreditListener {

    /**
     * Called on the UI thread; the ticket meta is null when none was found.
     */
    void onTicketMetaLoaded(BaseTicketMeta ticketMeta);
}
