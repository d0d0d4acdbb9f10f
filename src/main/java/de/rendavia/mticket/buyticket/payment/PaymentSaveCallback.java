/*
 * Routes the PaymentConfirmation from the processing request started by submitRedirect. Field
 * errors go back to the form, and a browser step opens or hands over a redirect. Otherwise the
 * screen closes with an added result.
 */
package de.rendavia.mticket.buyticket.payment;

import android.app.Activity;

import de.rendavia.mticket.model.payment.PaymentConfirmation;
import de.rendavia.mticket.model.payment.PaymentOrder;
import de.rendavia.mticket.request.RequestCallback;

class PaymentSaveCallback extends BasePaymentFragment.CancellableRequest {
    final PaymentParameterFragment fragment;

    PaymentSaveCallback(PaymentParameterFragment fragment, RequestCallback requestCallback) {
        // CancellableRequest is an inner class of BasePaymentFragment, so the fragment is its
        // enclosing instance in this qualified super call.
        fragment.super(requestCallback);
        this.fragment = fragment;
    }

    @Override
    protected void onSuccess(Object payload) {
        PaymentConfirmation paymentResponse = (PaymentConfirmation) payload;
        if (paymentResponse != null) {
            if (paymentResponse.hasErrors()) {
                fragment.fieldHandler.handleErrors(paymentResponse.getErrors());
                return;
            }

            if (paymentResponse.hasBrowser()) {
                // In the buy flow, the browser data goes with buyItem, and nothing happens if
                // buyItem is null.
                if (!fragment.inBuyFlow) {
                    PaymentOrder paymentOrderNew = new PaymentOrder(paymentResponse.getMethodId(), null, null);
                    fragment.openRedirect(paymentResponse.getBrowser(), paymentOrderNew);
                } else if (fragment.buyItem != null) {
                    fragment.handleBrowserData(paymentResponse.getBrowser(), fragment.buyItem);
                }
            } else {
                // The added dialog appears only outside the buy flow.
                if (!fragment.inBuyFlow) {
                    fragment.showAddedDialog(paymentResponse.getMethod());
                }
                fragment.getEosFragmentManager().popBackStack();
                fragment.deliverPaymentResult(Activity.RESULT_OK, "de.tickeos.mobile.android.payment.added", paymentResponse);
            }
        }
    }

    @Override
    protected void onReset() {
        fragment.onRequestCancelled();
        super.onReset();
    }
}
