/*
 * Fills a consent container from a cart price response. The two-argument populate inflates the
 * consent layout, empties the container and joins the product's consent fields into one HTML
 * string shown in a centred TextView with clickable links, hiding the container when there are no
 * such fields. The five-argument populate runs that first and may then append one payment-specific
 * notice: either the payment's anonymous-checkout hint or the caller's consent text for stored
 * PayPal and Google Pay wallet payments.
 */
package de.rendavia.mticket.view.container;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.helper.HtmlHelper;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.modelutils.ProductFieldUtils;
import de.rendavia.mticket.session.MobileShopSession;

import app.galtador.ui.R;

import java.util.ArrayList;

public class CustomerConsentView extends LinearLayout {
    private Context context;

    private LinearLayout consentContainer;

    public CustomerConsentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomerConsentView(Context context) {
        super(context);
        this.context = context;
    }

    public void populate(TickeosActivity activity, CartPriceResponse cartPriceResponse) {
        View view = LinearLayout.inflate(context, R.layout.tickeos_customer_consent, this);
        consentContainer = view.findViewById(R.id.customer_consent);
        // The container is emptied before it is rebuilt, so a repeated populate does not duplicate
        // the consent text inside it.
        consentContainer.removeAllViews();

        // The raw cast requires the helper to return an ArrayList.
        ArrayList<ProductField> consentFields = (ArrayList) ProductFieldUtils.findConsentFields(
                cartPriceResponse.getCartPrice().getProduct().getLayoutBlocks(), true);

        if (!consentFields.isEmpty()) {
            TextView consentTextView = new TextView(getContext());
            StringBuilder textBuilder = new StringBuilder();

            for (ProductField consentField : consentFields) {
                if (consentField.isTextOnly()) {
                    textBuilder.append(consentField.getText());
                } else {
                    if (consentField.getAttributes().has("url")) {
                        String url = consentField.getAttributes().get("url").getAsString();
                        textBuilder.append("<a href=\"");
                        textBuilder.append(url);
                        textBuilder.append("\">");
                        textBuilder.append(consentField.getLabel());
                        textBuilder.append("</a>");
                    } else {
                        textBuilder.append(consentField.getLabel());
                    }
                }
                textBuilder.append(" ");
            }

            consentTextView.setGravity(Gravity.CENTER);
            consentTextView.setText(HtmlHelper.fromHtml(activity, textBuilder.toString()));
            // Without LinkMovementMethod the anchors render, but taps on them do nothing.
            consentTextView.setMovementMethod(LinkMovementMethod.getInstance());

            TypedValue typedValue = new TypedValue();
            // The link colour comes from the theme attribute, with references resolved.
            getContext().getTheme().resolveAttribute(R.attr.tickeos_text_color_link, typedValue, true);
            consentTextView.setLinkTextColor(typedValue.data);

            consentContainer.addView(consentTextView);
            consentContainer.setVisibility(VISIBLE);
        } else {
            consentContainer.setVisibility(GONE);
        }
    }

    public void populate(TickeosActivity activity, CartPriceResponse cartPriceResponse,
                         Payment sepaPayment, String consentText, boolean isTicketSpecificConsentNeeded) {

        // The base populate runs first, so any notice below lands after the consent text; either
        // branch below shows the container even when the base populate hid it.
        populate(activity, cartPriceResponse);

        // The hint applies only to payments that have one, when no credential login exists and the
        // ticket needs specific consent.
        if (sepaPayment.hasHintTextForAnonymousQuickCheckout() && !MobileShopSession.hasCredentialLogin(getContext()) && isTicketSpecificConsentNeeded) {
            TextView consentTextView = new TextView(getContext());
            consentTextView.setGravity(Gravity.CENTER);
            consentTextView.setText(sepaPayment.getHintTextForAnonymousQuickCheckout());
            consentContainer.addView(consentTextView);
            consentContainer.setVisibility(VISIBLE);
        } else if (!sepaPayment.hasAdditionalStep() && sepaPayment.isStored()
                && (sepaPayment.getType().equalsIgnoreCase("paypal")
                || sepaPayment.getId().equalsIgnoreCase("logpay_wallet_google_pay"))) {
            // Stored PayPal or Google Pay wallet payments without an additional step get the
            // caller's consent text; these are the payments for which buildButtonText adds no
            // payment line.
            TextView consentTextView = new TextView(getContext());
            consentTextView.setGravity(Gravity.CENTER);
            consentTextView.setText(consentText);
            consentContainer.addView(consentTextView);
            consentContainer.setVisibility(VISIBLE);
        }
    }
}
