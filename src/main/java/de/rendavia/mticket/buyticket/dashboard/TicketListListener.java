/*
 * One-method callback that hands a whole list of ticket metas to its receiver at once.
 */
package de.rendavia.mticket.buyticket.dashboard;

import de.rendavia.mticket.model.ticket.BaseTicketMeta;

import java.util.List;

/**
 * Receives the tickets LoadTicketsTask loaded.
 */
public interface TicketListListener {
    void setTicketMetas(List<BaseTicketMeta> ticketMetas);
}
