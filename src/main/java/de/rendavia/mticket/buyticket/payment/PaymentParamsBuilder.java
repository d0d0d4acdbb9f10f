/*
 * Adds to the given map the extra parameters that a payment's layout fields call for. Fields named
 * done_url and cancel_url get browser return URIs from the activity, and magnes_guid gets the risk
 * component's pairing id. The payment with id mobile_pay_mobile_pay gets a redirectUri. A null
 * activity throws IllegalArgumentException, and a null payment leaves the map unchanged.
 */
package de.rendavia.mticket.buyticket.payment;

import com.paypal.android.lib.riskcomponent.RiskComponent;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import de.rendavia.mticket.BrowserDoneUriManager;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.googlepay.GooglePayHelper;
import de.rendavia.mticket.magnes.MagnesHelper;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.modelutils.LayoutHelper;

import java.util.Map;

public class PaymentParamsBuilder {

    public static void addRedirectParams(TickeosActivity activity, Payment paymentDetails, Map<String, String> map) {
        if (activity == null) {
            throw new IllegalArgumentException("activity == null");
        } else {
            if (paymentDetails == null) {
                return;
            }

            ProductField doneUrlField = LayoutHelper.findField(paymentDetails.getLayoutBlocks(), "done_url");
            ProductField cancelUrlField = LayoutHelper.findField(paymentDetails.getLayoutBlocks(), "cancel_url");
            // One pair serves both fields, so the done and cancel URIs come from the same
            // generateUriPair call.
            if (doneUrlField != null || cancelUrlField != null) {
                BrowserDoneUriManager.BrowserUriPair pair = activity.generateUriPair();
                if (doneUrlField != null) {
                    map.put("done_url", pair.getDoneUri().toString());
                }
                if (cancelUrlField != null) {
                    map.put("cancel_url", pair.getCancelUri().toString());
                }
            }

            if (LayoutHelper.findField(paymentDetails.getLayoutBlocks(), "magnes_guid") != null) {
                // Setup runs before the pairing id is read from the RiskComponent singleton.
                MagnesHelper.setup(activity, null);
                map.put("magnes_guid", RiskComponent.getInstance().getPairingID());
            }

            if (LayoutHelper.findField(paymentDetails.getLayoutBlocks(), "google_pay_payment_data") != null) {
                GooglePayHelper.getInstance(activity);
                JsonElement googlePaymentDataToken = JsonNull.INSTANCE;
                if (googlePaymentDataToken != null && !googlePaymentDataToken.isJsonNull()) {
                    map.put("google_pay_payment_data", GsonProvider.getGson().toJson(googlePaymentDataToken));
                }
            }

            /**
             * Configure redirectUri
             */
            if ("mobile_pay_mobile_pay".equals(paymentDetails.getId())) {
                // This takes the done URI of a fresh generateUriPair call, separate from the pair
                // used for done_url.
                map.put("redirectUri", activity.generateUriPair().getDoneUri().toString());
            }
        }
    }
}
