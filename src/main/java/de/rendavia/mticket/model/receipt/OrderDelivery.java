/*
 * Request body pairing an optional e-mail address with the purchases to cover. The email is fixed
 * at construction, and the tickets are set afterwards through setTickets.
 */
package de.rendavia.mticket.model.receipt;

/**
 * Body of the receipt request: the purchases to make a receipt for, sent by e-mail to the given
 * address, or, without one, offered for download.
 */
public class OrderDelivery {

    private String email;
    private PurchaseReference[] tickets;

    /**
     * Leaves email null, which selects the download case.
     */
    public OrderDelivery() {
    }

    public OrderDelivery(String email) {
        this.email = email;
    }

    public void setTickets(PurchaseReference[] tickets) {
        this.tickets = tickets;
    }
}
