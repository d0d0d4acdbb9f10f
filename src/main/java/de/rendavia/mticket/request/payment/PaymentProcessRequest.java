/*
 * Submits a payment for processing. The PaymentBody's own JSON is posted to the active backend's
 * payment-process URL as an authenticated request, and the reply becomes a PaymentConfirmation.
 */
package de.rendavia.mticket.request.payment;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.payment.PaymentBody;
import de.rendavia.mticket.model.payment.PaymentConfirmation;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

public class PaymentProcessRequest extends TickeosPostRequest {

    public PaymentProcessRequest(Context context, PaymentBody paymentBody) {
        super(context, BackendRegistry.getActiveBackend()
                .getPaymentProcessUrl(), paymentBody.toJson());
    }

    @Override
    protected Object parseResponse(BaseHttpResponse httpResponse) {
        // The body string goes to the shared Gson instance; an empty body makes fromJson return
        // null rather than throw.
        return GsonProvider.getGson()
                .fromJson(httpResponse.getBody(), PaymentConfirmation.class);
    }

    @Override
    protected boolean needsAuthentication() {
        return true;
    }
}
