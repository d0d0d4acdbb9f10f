/*
 * Strategy for the key under which TicketDao stores tickets.
 */
package de.rendavia.mticket.peer.ticket;

/**
 * Gives the key under which the tickets of the active backend are stored.
 */
public interface BackendIdentifierProvider {

    String getBackendKey();

}
