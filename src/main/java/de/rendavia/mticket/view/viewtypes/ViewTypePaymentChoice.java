/*
 * Shows one Payment as a name, a logo and a hint in a PaymentViewHolder, and opens
 * PaymentListFragment when the row is clicked. setValue parses the payment from JSON and redraws
 * through updateView; refresh only redraws. updateView writes into the holder that
 * createViewHolder stores, so createViewHolder must run before setValue or refresh. Only the
 * payment's id goes into the request JSON. getIdentifierKey returns "id".
 */
package de.rendavia.mticket.view.viewtypes;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.galtador.ui.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import de.rendavia.mticket.buyticket.payment.PaymentListFragment;
import de.rendavia.mticket.cache.DrawableCache;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;
import de.rendavia.mticket.view.viewholder.PaymentViewHolder;

/**
 * Shows the selected payment method and opens the payment list on click.
 */
public class ViewTypePaymentChoice extends InputViewType {

    /**
     * Null until setValue parses a payment; while it is null, updateView shows the no-payment
     * placeholder.
     */
    private Payment payment;
    /**
     * Set only by createViewHolder and written to by updateView, so it has to exist before any
     * redraw.
     */
    private PaymentViewHolder paymentHolder;

    public ViewTypePaymentChoice(FormField formField) {
        super(formField, true);
    }

    private void updateView() {
        if (payment != null) {
            this.paymentHolder.setPaymentName(payment.getName());

            // The logo is tried in order: a bundled resource named by the payment, then the cached
            // image for its logo URL, then the unknown-payment drawable. Each later step runs only
            // while no logo has been found yet.
            Drawable logo = null;
            String paymentClass = payment.getLogoResourceIdentifier();

            // TextUtils.isGraphic is false for empty or whitespace-only text, so a blank name
            // skips the resource lookup.
            if (paymentClass != null && TextUtils.isGraphic(paymentClass)) {
                logo = TickeosLibraryInternal.loadResourceDrawable(getContext(), paymentClass);
            }

            if (logo == null && payment.getLogoUrl() != null && TextUtils.isGraphic(payment.getLogoUrl())) {
                logo = DrawableCache.getInstance().getDrawable(payment.getLogoUrl());
            }

            if (logo == null) {
                logo = getResources().getDrawable(R.drawable.payment_logo_unknown);
            }

            this.paymentHolder.setLogo(logo);

            if (payment.hasHintText()) {
                this.paymentHolder.setPaymentHint(this.payment.getHintText());
            } else {
                // A payment without its own hint gets the generic change-payment text, so the hint
                // line is never left from an earlier payment.
                this.paymentHolder.setPaymentHint(getContext().getString(R.string.tickeos_payment_change));
            }
        } else {
            // With no payment, the name and the logo change to placeholders, but the hint keeps
            // whatever it showed before.
            this.paymentHolder.setPaymentName(getContext().getString(R.string.tickeos_no_payment_selected));
            this.paymentHolder.setLogo(getContext().getResources().getDrawable(R.drawable.payment_logo_unknown));
        }
    }

    @Override
    protected BaseViewHolder createViewHolder(LayoutInflater layoutInflater, ProductField productField) {
        // Inflated with the form field as parent for layout params but not attached (false); the
        // holder wraps the root.
        final ViewGroup root = (ViewGroup) layoutInflater.inflate(R.layout.tickeos_layoutfield_payment_choice, getFormField(), false);

        this.paymentHolder = new PaymentViewHolder(root);

        return paymentHolder;
    }

    @Override
    public void refresh() {
        updateView();
    }

    @Override
    public void setValue(String json) {
        try {
            // Gson returns null for null or empty input, and updateView then draws the no-payment
            // state.
            this.payment = GsonProvider.getGson().fromJson(json, Payment.class);
            updateView();
        } catch (JsonSyntaxException e) {
            // On malformed JSON, the earlier payment and the view stay as they were, and only a
            // warning is logged.
            LogCat.w("ViewTypePaymentChoice", JsonSyntaxException.class.getName() + e.getMessage());
        }
    }

    @Override
    public BaseViewHolder getViewHolder() {
        return paymentHolder;
    }

    @Override
    public void onItemClicked(BaseViewHolder holder) {
        // Abort any other editing before opening the payment list
        final View focused = getFormField().getForm().getFragment().getActivity().getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        // The base class's showFragment opens the payment list under the tag
        // "PaymentListFragment".
        showFragment(new PaymentListFragment(false), "PaymentListFragment");
    }

    @Override
    public void addToJson(JsonObject json, boolean productFields, boolean summary) {
        // Without a payment nothing is written, so the request has no entry for this field.
        if (payment != null) {
            putValue(json, payment.getId());
        }
    }

    @Override
    public boolean isRequired() {
        // Reported as optional whether or not a payment is set.
        return false;
    }

    @Override
    public String getIdentifierKey() {
        return "id";
    }

}
