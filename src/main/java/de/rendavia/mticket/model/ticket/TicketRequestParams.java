/*
 * Carries the purchase id sent as purchase_id; it has only a setter because Gson reads the field
 * directly.
 */
package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a ticket request: the purchase id of the wanted ticket.
 */
public class TicketRequestParams {

    @SerializedName("purchase_id")
    private String purchaseId;

    public void setPurchaseId(final String purchaseId) {
        this.purchaseId = purchaseId;
    }
}
