/*
 * Posts an empty JSON object to the active backend's customer info URL as an authenticated request
 * and reads the reply as a CustomerCredit.
 */
package de.rendavia.mticket.request.customer;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.customer.CustomerCredit;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

public class CustomerInfoRequest extends TickeosPostRequest {

    public CustomerInfoRequest(final Context context) {
        // No caller data is sent; the body is an empty JSON object rather than an empty string.
        super(context, BackendRegistry.getActiveBackend().getCustomerInfoUrl(), "{}");
    }

    @Override
    protected Object parseResponse(final BaseHttpResponse response) {
        return GsonProvider.getGson().fromJson(response.getBody(), CustomerCredit.class);
    }

    @Override
    protected boolean needsAuthentication() {
        return true;
    }

}
