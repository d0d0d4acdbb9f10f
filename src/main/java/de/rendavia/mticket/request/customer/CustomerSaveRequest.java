/*
 * Posts a caller-built JSON payload to the active backend's customer save URL and parses the reply
 * into a CustomerUpdate.
 */
package de.rendavia.mticket.request.customer;

import android.content.Context;

import com.google.gson.JsonObject;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.customer.CustomerUpdate;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;
import de.rendavia.mticket.session.MobileShopSession;

public class CustomerSaveRequest extends TickeosPostRequest {
    public CustomerSaveRequest(final Context context, final JsonObject payload) {
        // The payload goes out as its toString form, which for a Gson JsonObject is its JSON text.
        super(context, BackendRegistry.getActiveBackend().getCustomerSaveUrl(), payload.toString());
    }

    @Override
    protected boolean needsAuthentication() {
        // Authentication is added only when the session reports a credential login, so the same
        // save is sent with or without it.
        return MobileShopSession.hasCredentialLogin(getContext());
    }

    @Override
    protected Object parseResponse(final BaseHttpResponse response) {
        return GsonProvider.getGson().fromJson(response.getBody(), CustomerUpdate.class);
    }
}
