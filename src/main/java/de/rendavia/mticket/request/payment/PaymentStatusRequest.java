/*
 * Queries the status of one payment by posting its id as JSON to the active backend's
 * payment-status URL, authenticated. The Payment passed in is stored so parseResponse can attach
 * it to the resulting PaymentStatus, which lets callers see which payment the status belongs to.
 */
package de.rendavia.mticket.request.payment;

import android.content.Context;

import com.google.gson.JsonObject;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.payment.PaymentStatus;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

public class PaymentStatusRequest extends TickeosPostRequest {

    private Payment payment;

    public PaymentStatusRequest(Context context, Payment payment) {
        super(context, BackendRegistry.getActiveBackend()
                .getPaymentStatusUrl(), toIdJson(payment));
        this.payment = payment;
    }

    private static String toIdJson(Payment payment) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", payment.getId());
        return jsonObject.toString();
    }

    @Override
    protected Object parseResponse(BaseHttpResponse httpResponse) {
        PaymentStatus paymentStatus = GsonProvider.getGson()
                .fromJson(httpResponse.getBody(), PaymentStatus.class);
        // Gson returns null for an empty body, so the Payment is attached only when a status
        // object was actually parsed.
        if (paymentStatus != null) {
            paymentStatus.setMethod(payment);
        }
        return paymentStatus;
    }

    @Override
    protected boolean needsAuthentication() {
        return true;
    }
}
