/*
 * Fetches the details of one payment. The payment's id is posted as JSON to the active backend's
 * payment-info URL, authenticated, and the parsed PaymentDetail is linked back to the Payment that
 * was asked for. The constructor keeps that Payment so parseResponse can attach it later.
 */
package de.rendavia.mticket.request.payment;

import android.content.Context;

import com.google.gson.JsonObject;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.payment.PaymentDetail;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

public class PaymentInfoRequest extends TickeosPostRequest {

    private Payment payment;

    public PaymentInfoRequest(Context context, Payment payment) {
        super(context, BackendRegistry.getActiveBackend()
                .getPaymentInfoUrl(), toIdJson(payment));
        this.payment = payment;
    }

    /**
     * This is static because it is evaluated as a super argument, before fields can be set. A null
     * payment throws a NullPointerException here, before the field is assigned.
     */
    private static String toIdJson(Payment payment) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", payment.getId());
        return jsonObject.toString();
    }

    @Override
    protected Object parseResponse(BaseHttpResponse httpResponse) {
        PaymentDetail paymentDetail = GsonProvider.getGson()
                .fromJson(httpResponse.getBody(), PaymentDetail.class);
        if (paymentDetail != null) {
            paymentDetail.setMethod(payment);
        }
        return paymentDetail;
    }

    @Override
    protected boolean needsAuthentication() {
        return true;
    }
}
