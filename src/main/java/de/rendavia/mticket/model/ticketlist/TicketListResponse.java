/*
 * Holds the purchase ids returned by the list request; the list starts empty, so an answer without
 * purchase_ids yields no ids rather than null.
 */
package de.rendavia.mticket.model.ticketlist;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to the ticket list request: the purchase ids of the customer's tickets.
 */
public class TicketListResponse {

    @SerializedName("purchase_ids")
    private List<String> purchaseIds = new ArrayList<>();

    public List<String> getPurchaseIds() {
        return purchaseIds;
    }
}
