/*
 * Retrieves the payment methods offered by the active backend through an authenticated POST and
 * maps the reply onto a PaymentMethodList.
 */
package de.rendavia.mticket.request.payment;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.payment.PaymentMethodList;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

public class PaymentMethodsRequest extends TickeosPostRequest {

    public PaymentMethodsRequest(Context context) {
        // Uses the base constructor that takes only the URL, unlike the requests here that pass a
        // JSON body string.
        super(context, BackendRegistry.getActiveBackend().getPaymentMethodsUrl());
    }

    @Override
    protected Object parseResponse(BaseHttpResponse httpResponse) {
        return GsonProvider.getGson()
                .fromJson(httpResponse.getBody(), PaymentMethodList.class);
    }

    @Override
    protected boolean needsAuthentication() {
        return true;
    }
}
