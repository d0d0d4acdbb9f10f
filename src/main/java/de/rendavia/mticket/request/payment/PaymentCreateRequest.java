/*
 * Creates a payment by posting the JSON produced by a PaymentOrder to the active backend's
 * payment-create URL, authenticated, and reads the answer as a PaymentResponse.
 */
package de.rendavia.mticket.request.payment;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.payment.PaymentOrder;
import de.rendavia.mticket.model.payment.PaymentResponse;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

public class PaymentCreateRequest extends TickeosPostRequest {

    public PaymentCreateRequest(Context context, PaymentOrder paymentOrder) {
        // paymentOrder is dereferenced here, so a null order fails with a NullPointerException
        // during construction.
        super(context, BackendRegistry.getActiveBackend()
                .getPaymentCreateUrl(), paymentOrder.toJson());
    }

    @Override
    protected Object parseResponse(BaseHttpResponse httpResponse) {
        return GsonProvider.getGson().fromJson(httpResponse.getBody(), PaymentResponse.class);
    }

    @Override
    protected boolean needsAuthentication() {
        return true;
    }
}
