/*
 * Posts an OrderDelivery, serialized to JSON by the shared Gson, to the active backend's receipt
 * URL and parses the reply into a ReceiptContainer. Authentication is required, but when the
 * inherited authentication throws a MobileShopException the request falls back to anonymous
 * authentication instead of failing.
 */
package de.rendavia.mticket.request.receipt;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.exception.MobileShopException;
import de.rendavia.mticket.model.receipt.OrderDelivery;
import de.rendavia.mticket.model.receipt.ReceiptContainer;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

public class ReceiptRequest extends TickeosPostRequest {
    public ReceiptRequest(final Context context, final OrderDelivery orderDelivery) {
        super(context, BackendRegistry.getActiveBackend().getReceiptUrl(), GsonProvider.getGson().toJson(orderDelivery));
    }

    @Override
    protected void applyAuthentication() {
        // Unlike the ticket requests, no filter decides here: any MobileShopException from the
        // parent leads to anonymous auth, so this method never rethrows it.
        try {
            super.applyAuthentication();
        } catch (MobileShopException e) {
            // no regular authentication available, fall back
            applyAnonymousAuth();
        }
    }

    @Override
    protected ReceiptContainer parseResponse(BaseHttpResponse response) {
        return GsonProvider.getGson().fromJson(response.getBody(), ReceiptContainer.class);
    }

    @Override
    protected boolean needsAuthentication() {
        return true;
    }
}
