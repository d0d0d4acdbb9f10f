package de.rendavia.mticket.buyticket.dashboard;

import de.rendavia.mticket.model.ticket.BaseTicketMeta;

import java.util.List;

/**
 * Receives the unexpired tickets that LoadUnexpiredTicketsTask loaded.
 */
public interface UnexpiredTicketsListener {

    /**
     * Called on the UI thread; the list is never null.
     */
    void onUnexpiredTicketsLoaded(List<BaseTicketMeta> tickets);
}
