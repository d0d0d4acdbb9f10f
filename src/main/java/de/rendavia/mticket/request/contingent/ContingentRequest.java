/*
 * Sends a cart product as a JSON POST body to the active backend's contingent URL and turns the
 * JSON reply into a Contingent object, without authentication.
 */
package de.rendavia.mticket.request.contingent;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.contingent.Contingent;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

/**
 * Requests a contingent check
 */
public class ContingentRequest extends TickeosPostRequest {

    public ContingentRequest(Context context, CartProduct cartPrice)
    {
        // The URL is read from the backend that is active when the request is built, so a later
        // switch of backend does not change this request's target.
        super(context, BackendRegistry.getActiveBackend().getContingentUrl(), GsonProvider.getGson().toJson(cartPrice));
    }

    @Override
    protected Object parseResponse(BaseHttpResponse response) {
        return GsonProvider.getGson().fromJson(response.getBody(), Contingent.class);
    }

    @Override
    protected boolean needsAuthentication() {
        return false;
    }
}
