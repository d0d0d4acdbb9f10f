/*
 * Fetches customer data from the active backend's customer data URL with an authenticated GET and
 * maps the JSON body onto CustomerData.
 */
package de.rendavia.mticket.request.customer;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.customer.CustomerData;
import de.rendavia.mticket.request.AuthenticatedRequest;
import de.rendavia.mticket.request.BaseHttpResponse;

import java.net.HttpURLConnection;
import java.net.ProtocolException;

public class CustomerDataRequest extends AuthenticatedRequest {

    public CustomerDataRequest(final Context context) {
        super(context, BackendRegistry.getActiveBackend().getCustomerDataUrl());
    }

    @Override
    protected void configureConnection(final HttpURLConnection connection) {
        // setRequestMethod throws ProtocolException when the connection rejects the method; the
        // error is only logged, so the connection keeps whatever method it already had.
        try {
            connection.setRequestMethod(HttpMethod.GET.value);
        } catch (final ProtocolException e) {
            LogCat.e("CustomerDataRequest", e.getMessage());
        }
    }

    @Override
    protected Object parseResponse(final BaseHttpResponse response) {
        // The body is parsed with the shared Gson instance; a body that does not fit CustomerData
        // makes Gson throw instead of returning a partial object.
        return GsonProvider.getGson().fromJson(response.getBody(), CustomerData.class);
    }

    @Override
    protected boolean needsAuthentication() {
        return true;
    }
}
