package de.rendavia.mticket.view.viewholder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.rendavia.mticket.buyticket.payment.PaymentLogoView;

import app.galtador.ui.R;

/**
 * An extension of {@link FieldViewHolder} for payment items.
 */
public class PaymentViewHolder extends FieldViewHolder {

    private final PaymentLogoView logoView;
    private final TextView paymentNameView;
    private final TextView paymentHintView;

    /**
     * Creates a new instance as described in super.
     *
     * @param container a real ViewGroup.
     */
    public PaymentViewHolder(ViewGroup container) {
        super(container);
        // The logo, name and hint views are dereferenced without null checks, so the layout must
        // contain all three ids.
        logoView = container.findViewById(R.id.payment_logo);
        paymentNameView = container.findViewById(R.id.tv_payment_name);
        paymentHintView = container.findViewById(R.id.tv_payment_hint);
    }

    /**
     * Sets the logo for the payment field
     *
     * @param drawable the logo for the field
     */
    public void setLogo(Drawable drawable) {
        logoView.showLogo(drawable);
    }

    /**
     * Sets the hint text for the paymentHintView
     *
     * @param text CharSequence of the hint
     */
    public void setPaymentHint(CharSequence text) {
        // TextUtils.isGraphic is false for empty or whitespace-only text. For example, "  " or ""
        // hides the hint.
        if (text != null && TextUtils.isGraphic(text)) {
            paymentHintView.setVisibility(View.VISIBLE);
            paymentHintView.setText(text);
        } else {
            // The previous hint text stays in the view while it is hidden.
            paymentHintView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the name for the paymentNameView
     *
     * @param text CharSequence of the of the name
     */
    public void setPaymentName(CharSequence text) {
        paymentNameView.setText(text);
    }

    /**
     * @return null
     */
    @Override
    public TextView getLabel() {
        // With no label or value view, the inherited label and value setters do nothing for
        // payment items.
        return null;
    }

    /**
     * @return null
     */
    @Override
    public TextView getValue() {
        return null;
    }

    @Override
    public TextView getAdditionalInfo() {
        return null;
    }
}
