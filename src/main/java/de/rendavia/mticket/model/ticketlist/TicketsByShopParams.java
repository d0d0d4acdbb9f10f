/*
 * Holds the purchase ids to download, sent as purchase_ids, and a transient flag that Gson leaves
 * out of the body. The list passed in is stored as it is, not copied, so later changes by the
 * caller appear in the request.
 */
package de.rendavia.mticket.model.ticketlist;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the tickets-by-shop request: the purchase ids of the tickets to download. Whether the
 * request may be sent anonymously is only known to the client and is not sent.
 */
public class TicketsByShopParams {

    @SerializedName("purchase_ids")
    private List<String> purchaseIds;

    private transient boolean anonymousAllowed;

    public TicketsByShopParams(final List<String> purchaseIds, final boolean anonymousAllowed) {
        this.purchaseIds = purchaseIds;
        this.anonymousAllowed = anonymousAllowed;
    }

    public boolean isAnonymousAllowed() {
        return anonymousAllowed;
    }
}
