/*
 * Works out the text and the tracking label for the summary screen's main button. setupConfirm
 * chooses between fingerprint confirmation wording and the plain confirm wording, and setupBuy
 * chooses the buy wording from the payment and the cart price. Both setups fill the two fields
 * that the getters read, so a caller runs one of them before reading. setButtonText can replace
 * the text afterwards and leaves the tracking label as it is.
 */
package de.rendavia.mticket.buyticket.summary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.PriceFormatter;
import de.rendavia.mticket.fragment.context.CartContext;
import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.helper.FingerprintHelper;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

import app.galtador.ui.R;

import java.math.BigDecimal;

class ConfirmButtonState {
    private String buttonText;
    private String trackingLabel;

    ConfirmButtonState() {
    }

    String getTrackingLabel() {
        return this.trackingLabel;
    }

    String getButtonText() {
        return this.buttonText;
    }

    void setButtonText(String str) {
        this.buttonText = str;
    }

    /**
     * Fingerprint wording is used only on Android M or newer with the USE_FINGERPRINT permission
     * granted, FingerprintHelper reporting it available, the user's checkbox preference on
     * (default true), the active backend enabling it, hardware present and at least one
     * fingerprint enrolled. Every other case gets the plain confirm texts.
     */
    void setupConfirm(Activity activity, BigDecimal amount, boolean fingerprintValidation) {
        boolean fingerprintCheckboxEnabled = SharedPrefs.getBoolean(activity, MobileShopPrefKey.CHECKBOX_FINGERPRINT_CONFIRMATION, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED || !FingerprintHelper.isAvailable(activity)) {
                setDefaultTexts(activity);
                return;
            }
            FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(activity);
            if (!fingerprintCheckboxEnabled || !BackendRegistry.getActiveBackend().isFingerprintConfirmationEnabled() || !fingerprintManager.isHardwareDetected() || !fingerprintManager.hasEnrolledFingerprints()) {
                setDefaultTexts(activity);
            } else if (amount == null || amount.compareTo(BigDecimal.ZERO) != 0) {
                this.buttonText = activity.getString(R.string.tickeos_btn_summary_confirm_fingerprint);
                this.trackingLabel = activity.getString(R.string.tickeos_tracking_summary_button_confirm_by_fingerprint);
            } else {
                // For a zero amount, the flag picks the validate wording over the free-purchase
                // wording; the tracking label is the same either way.
                if (fingerprintValidation) {
                    this.buttonText = activity.getString(R.string.tickeos_btn_summary_confirm_fingerprint_validate);
                } else {
                    this.buttonText = activity.getString(R.string.tickeos_btn_summary_confirm_fingerprint_price_zero);
                }
                this.trackingLabel = activity.getString(R.string.tickeos_tracking_summary_button_confirm_by_fingerprint);
            }
        } else {
            setDefaultTexts(activity);
        }
    }

    private void setDefaultTexts(Context context) {
        this.buttonText = context.getString(R.string.tickeos_btn_summary_confirm);
        this.trackingLabel = context.getString(R.string.tickeos_tracking_summary_button_confirm);
    }

    /**
     * Priority of the buy text: a payment with an additional step comes first, then the payment's
     * own fee total, then the cart total. cartContextContainer supplies the price response, and
     * cartContext is only asked whether the cart holds nothing but credits.
     */
    void setupBuy(Payment payment, Activity activity, CartContextProvider cartContextContainer, CartContext cartContext) {
        // Set before any branch, so every path through setupBuy leaves the buy tracking label.
        this.trackingLabel = activity.getString(R.string.tickeos_tracking_summary_button_buy);
        if (payment.hasAdditionalStep()) {
            this.buttonText = activity.getString(R.string.button_proceed_payment);
            return;
        }
        CartPriceResponse cartPriceResponse = cartContextContainer.getCartContext().getCartPriceResponse();
        // A fee total wins over the cart total, but its currency still comes from the cart price
        // response, so that response must be non-null here.
        if (cartPriceResponse != null && payment.hasFee() && payment.getFee().hasTotalPrice()) {
            BigDecimal amount = payment.getFee().getTotalPrice();
            String currency = cartPriceResponse.getTotalPrice().getCurrency();
            this.buttonText = String.format(activity.getString(R.string.button_buy), new Object[]{PriceFormatter.format(amount, currency)});
        } else if (cartPriceResponse == null) {
            this.buttonText = activity.getString(R.string.button_buy_without_price);
        } else {
            BigDecimal amount = cartPriceResponse.getTotalPrice().getAmount();
            String currency = cartPriceResponse.getTotalPrice().getCurrency();
            // A zero total shows validate wording when the cart has only credits, otherwise the
            // free wording. A null amount falls through to the formatted label.
            if (amount != null && amount.compareTo(BigDecimal.ZERO) == 0) {
                if (cartContext.hasOnlyCredits()) {
                    this.buttonText = activity.getString(R.string.button_buy_validate);
                } else {
                    this.buttonText = activity.getString(R.string.button_buy_price_zero);
                }
            } else {
                // Example: a total of 12.50 is formatted with the cart currency by PriceFormatter
                // and inserted into the button_buy format string.
                this.buttonText = String.format(activity.getString(R.string.button_buy), new Object[]{PriceFormatter.format(amount, currency)});
            }
        }
    }
}
