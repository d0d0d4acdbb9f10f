/*
 * Checked exception whose message is built from the purchase id, so the log shows which ticket was
 * missing.
 */
package de.rendavia.mticket.exception;

/**
 * No ticket with a template is stored for the requested purchase id.
 */
public class TicketNotFoundException extends Exception {

    public TicketNotFoundException(String purchaseId) {
        super("Ticket not found: " + purchaseId);
    }
}
