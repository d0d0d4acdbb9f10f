/*
 * Keeps the anonymous-access flag of a ticket list request in a transient field, so Gson writes an
 * empty object as the request body.
 */
package de.rendavia.mticket.model.ticketlist;

/**
 * Body of the ticket list request. Whether the list may be asked for anonymously is only known to
 * the client and is not sent.
 */
public class TicketListFilter {

    private transient boolean anonymousAllowed;

    public TicketListFilter(final boolean anonymousAllowed) {
        this.anonymousAllowed = anonymousAllowed;
    }

    public boolean isAnonymousAllowed() {
        return anonymousAllowed;
    }
}
