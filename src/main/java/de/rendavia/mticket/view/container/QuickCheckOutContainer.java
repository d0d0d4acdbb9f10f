/*
 * Shows one of six alternative checkout buttons for a payment: a Google Pay container, three
 * PayPal variants, a swipe slider and a plain quick-buy button, all inflated once and kept in
 * viewsByButton by ButtonType. bindPayment picks the button from the payment's id and type, the
 * PayPal availability check, the locale and the active backend. For other payments it first fits
 * the slider or quick-buy button with the quick-checkout icon, tint, text colour and a two-line
 * label from buildButtonText. Clicks and swipes are turned back into ButtonType values and handed
 * to listener, so setListener must be given a ProductFragment before any button is pressed.
 */
package de.rendavia.mticket.view.container;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

import de.rendavia.mticket.PayPalAvailability;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.common.PriceFormatter;
import de.rendavia.mticket.helper.HtmlHelper;
import de.rendavia.mticket.helper.LocaleHelper;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.product.LayoutBlock;
import de.rendavia.mticket.modelutils.ProductFieldUtils;
import de.rendavia.mticket.view.buttons.SwipeButton;

import app.galtador.ui.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class QuickCheckOutContainer extends FrameLayout implements View.OnClickListener, SwipeButton.SwipeListener {
    /**
     * Each constant stands for one alternative button, and viewsByButton pairs it with its view.
     */
    public enum ButtonType {
        GOOGLE_PAY,
        PAY_PAL_BUY,
        PAY_PAL_CONTINUE_RIGHT,
        PAY_PAL_CONTINUE_LEFT,
        SWIPE,
        QUICK_BUY
    }

    /**
     * It declares no methods, so every callback goes through a cast of listener to
     * ProductFragment.
     */
    public interface CheckOutListener {
    }

    /**
     * An EnumMap iterates in declaration order, so every loop over it visits the six views in
     * ButtonType order.
     */
    EnumMap<ButtonType, View> viewsByButton = new EnumMap<>(ButtonType.class);
    private ViewGroup googlePayContainer;
    private RelativeLayout payPalContinueRightContainer;
    private RelativeLayout payPalBuyContainer;
    private RelativeLayout payPalContinueLeftContainer;
    private SwipeButton swipeButton;
    private AppCompatButton quickBuyButton;
    private CheckOutListener listener;

    public QuickCheckOutContainer(Context context) {
        super(context);
        initViews();
    }

    public QuickCheckOutContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public QuickCheckOutContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.quick_check_out_container, this, true);

        googlePayContainer = root.findViewById(R.id.btn_google_pay);
        payPalContinueRightContainer = root.findViewById(R.id.btn_proceed_paypal_logo_right);
        payPalBuyContainer = root.findViewById(R.id.btn_buy_paypal_logo_left);
        payPalContinueLeftContainer = root.findViewById(R.id.btn_proceed_paypal_logo_left);
        swipeButton = root.findViewById(R.id.btn_quickbuy_swipe);
        quickBuyButton = root.findViewById(R.id.btn_quickbuy);

        viewsByButton.put(ButtonType.GOOGLE_PAY, googlePayContainer);
        viewsByButton.put(ButtonType.PAY_PAL_BUY, payPalBuyContainer);
        viewsByButton.put(ButtonType.PAY_PAL_CONTINUE_RIGHT, payPalContinueRightContainer);
        viewsByButton.put(ButtonType.PAY_PAL_CONTINUE_LEFT, payPalContinueLeftContainer);
        viewsByButton.put(ButtonType.SWIPE, swipeButton);
        viewsByButton.put(ButtonType.QUICK_BUY, quickBuyButton);

        // The swipe view gets this as its SwipeListener, and every other view gets this as its
        // click listener, which onClick maps back by id.
        for (Map.Entry<ButtonType, View> entry : viewsByButton.entrySet()) {
            if (entry.getKey().equals(ButtonType.SWIPE)) {
                ((SwipeButton) entry.getValue()).setSwipeListener(this);
            } else {
                entry.getValue().setOnClickListener(this);
            }
        }
    }

    /**
     * Shows exactly the requested view and sets all the others to GONE.
     */
    private void setButtonVisible(ButtonType visibleButton) {
        for (Map.Entry<ButtonType, View> entry : viewsByButton.entrySet()) {
            if (entry.getKey().equals(visibleButton)) {
                entry.getValue().setVisibility(VISIBLE);
            } else {
                entry.getValue().setVisibility(GONE);
            }
        }
    }

    /**
     * Throws if listener is unset or not a ProductFragment, and the click handlers share this
     * requirement.
     */
    public void notifySwipeAction() {
        ((ProductFragment) listener).onCheckOutButtonClicked(ButtonType.SWIPE);
    }

    /**
     * Looks the slider up through the map rather than the swipeButton field, and both hold the
     * same view.
     */
    public void resetSwipe() {
        ((SwipeButton) viewsByButton.get(ButtonType.SWIPE)).reset();
    }

    @Override
    public void onClick(View view) {
        // The ids match those looked up in initViews, so each clickable view maps to its
        // ButtonType, and any other id is ignored.
        int id = view.getId();

        if (id == R.id.btn_google_pay) {
            ((ProductFragment) listener).onCheckOutButtonClicked(ButtonType.GOOGLE_PAY);
        } else if (id == R.id.btn_proceed_paypal_logo_right) {
            ((ProductFragment) listener).onCheckOutButtonClicked(ButtonType.PAY_PAL_CONTINUE_RIGHT);
        } else if (id == R.id.btn_proceed_paypal_logo_left) {
            ((ProductFragment) listener).onCheckOutButtonClicked(ButtonType.PAY_PAL_CONTINUE_LEFT);
        } else if (id == R.id.btn_buy_paypal_logo_left) {
            ((ProductFragment) listener).onCheckOutButtonClicked(ButtonType.PAY_PAL_BUY);
        } else if (id == R.id.btn_quickbuy) {
            ((ProductFragment) listener).onCheckOutButtonClicked(ButtonType.QUICK_BUY);
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enables or disables all six buttons together with the container.
        for (Map.Entry<ButtonType, View> entry : viewsByButton.entrySet()) {
            entry.getValue().setEnabled(enabled);
        }
    }

    /**
     * Scales the icon so that it fits into the payment button icon bounds, keeping its aspect ratio.
     *
     * @param icon is drawable to scale
     */
    private void scaleDrawable(Drawable icon) {
        // A null icon is left alone. Example: a 100×40 icon in 48×24 bounds scales by min(0.48,
        // 0.6) = 0.48 to 48×19, and an icon smaller than the bounds is scaled up.
        if (icon != null) {
            int intrinsicWidth = icon.getIntrinsicWidth();
            int intrinsicHeight = icon.getIntrinsicHeight();

            float maxWidth = (float) getResources().getDimensionPixelSize(R.dimen.tickeos_payment_button_icon_bounds_width);
            float maxHeight = (float) getResources().getDimensionPixelSize(R.dimen.tickeos_payment_button_icon_bounds_height);

            float scale = Math.min(maxWidth / (float) intrinsicWidth, maxHeight / (float) intrinsicHeight);
            // Setting bounds matters because setCompoundDrawables draws the drawable at the bounds
            // it already has.
            icon.setBounds(0, 0, (int) (intrinsicWidth * scale), (int) (intrinsicHeight * scale));
        }
    }

    public void setIcon(Drawable icon) {
        // The same icon object is scaled once and then shared by the quick-buy button and the
        // slider.
        scaleDrawable(icon);
        quickBuyButton.setCompoundDrawables(null, null, icon, null);
        swipeButton.setSliderIcon(icon);
        quickBuyButton.setCompoundDrawables(null, null, icon, null);
    }

    private SpannableStringBuilder buildButtonText(Payment payment,
                                                   CartPriceResponse response,
                                                   String amountItemId) {
        // cart price item holding the amount for the given id
        CartProduct cartPriceItem = response.getCartPrice().findItem(amountItemId);
        // The layout blocks are needed only for the consent-field check below.
        List<LayoutBlock> blocks = response.getCartPrice().getProduct().getLayoutBlocks();

        SpannableStringBuilder label = new SpannableStringBuilder();
        // With no matching cart item the amount line is skipped, so the label may start with the
        // payment line's newline or stay empty.
        if (cartPriceItem != null) {
            String amount = PriceFormatter.format(cartPriceItem.getAmount(), cartPriceItem.getCurrency());

            // A payment fee with a total price replaces the cart amount, still formatted in the
            // cart item's currency.
            if (payment.hasFee() && payment.getFee().hasTotalPrice()) {
                amount = PriceFormatter.format(payment.getFee().getTotalPrice(), cartPriceItem.getCurrency());
            }

            // The consent wording is used when the backend allows it and the product has consent
            // fields; otherwise the plain quick-buy wording is used.
            if (!BackendRegistry.getActiveBackend().isConsentLabelDisabled()
                    && ((ArrayList) ProductFieldUtils.findConsentFields(blocks, true)).size() > 0) {
                label.append(getContext().getString(R.string.tickeos_btn_quickbuy_customer_consent, amount));
            } else {
                // On API levels 21 to 25 the text is upper-cased unless the backend keeps button
                // text case, and the payment line below follows the same rule.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && !BackendRegistry.getActiveBackend().isButtonTextCaseKept()) {
                    label.append(getContext().getString(R.string.tickeos_btn_quickbuy, amount).toUpperCase());
                } else {
                    label.append(getContext().getString(R.string.tickeos_btn_quickbuy, amount));
                }
            }
        }

        // build second part - Payment info
        if (!payment.hasAdditionalStep() && payment.isStored()
                && !payment.getType().equalsIgnoreCase("paypal")
                && !payment.getId().equalsIgnoreCase("logpay_wallet_google_pay")) {
            label.append("\n");

            // The start position is taken after the newline so that the small-size span covers
            // only the payment label.
            int paymentLabelStartPosition = label.length();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && !BackendRegistry.getActiveBackend().isButtonTextCaseKept()) {
                label.append(buildPaymentLabel(payment).toUpperCase());
            } else {
                label.append(buildPaymentLabel(payment));
            }

            label.setSpan(HtmlHelper.SMALL_SIZE_SPAN, paymentLabelStartPosition, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return label;
    }

    private String buildPaymentLabel(Payment payment) {
        // Yields name (hint) for stored payments and an empty string otherwise; buildButtonText
        // calls it only for stored payments.
        String label = "";
        if (payment.isStored()) {
            label = payment.getName() + " (" + payment.getHintText() + ")";
        }
        return label;
    }

    public void setListener(CheckOutListener listener) {
        this.listener = listener;
    }

    public void bindPayment(CartPriceResponse response, Payment payment, String amountItemId) {
        // The checks run in a fixed order: the Google Pay wallet id is tested before the type,
        // then PayPal by type, then every other payment.
        if (payment.getId().equalsIgnoreCase("logpay_wallet_google_pay")) {
            setButtonVisible(ButtonType.GOOGLE_PAY);
        } else if (payment.getType().equalsIgnoreCase("paypal")) {
            // The PayPal buttons change only when the availability check returns 0; otherwise no
            // button's visibility changes here, yet the container is still shown.
            if (new PayPalAvailability(getContext()).check(payment.getType()) == 0) {
                if (!payment.hasAdditionalStep()) {
                    setButtonVisible(ButtonType.PAY_PAL_BUY);
                } else {
                    // With an additional step, the tickeos_locale string picks the logo-right
                    // variant for de and the logo-left variant for any other value.
                    if (LocaleHelper.resolveString(getResources(), "tickeos_locale").equals("de")) {
                        setButtonVisible(ButtonType.PAY_PAL_CONTINUE_RIGHT);
                    } else {
                        setButtonVisible(ButtonType.PAY_PAL_CONTINUE_LEFT);
                    }
                }
            }
        } else {
            Drawable icon;
            SpannableStringBuilder text;
            icon = TickeosLibraryInternal.loadResourceDrawable(getContext(), payment.getLogoResourceIdentifierQuickCheckout());
            // Both branches apply the same icon, label and colouring steps; the backend flag only
            // decides whether the slider or the plain button gets them.
            if (BackendRegistry.getActiveBackend().isSwipeToBuyEnabled()) {
                text = buildButtonText(payment, response, amountItemId);

                scaleDrawable(icon);
                if (payment.hasTintColor()) {
                    Drawable drawable = swipeButton.getBackground();
                    // mutate gives this button its own drawable state, so the colour filter does
                    // not reach other views that share the background.
                    drawable.mutate();
                    // The tint is hex without the leading hash, so FF0000 becomes #FF0000; a value
                    // that parseColor cannot read throws IllegalArgumentException.
                    drawable.setColorFilter(Color.parseColor("#" + payment.getTintColor()),
                            PorterDuff.Mode.SRC_OVER);
                }
                if (payment.hasTextColor()) {
                    swipeButton.setSliderTextColor(Color.parseColor(new StringBuilder("#").append(payment.getTextColor()).toString()));
                }
                swipeButton.setSliderIcon(icon);
                swipeButton.setSliderText(text);
                setButtonVisible(ButtonType.SWIPE);
            } else {
                text = buildButtonText(payment, response, amountItemId);

                scaleDrawable(icon);
                if (payment.hasTintColor()) {
                    Drawable drawable = quickBuyButton.getBackground();
                    if (drawable != null) {
                        drawable.mutate();
                        drawable.setColorFilter(Color.parseColor("#" + payment.getTintColor()),
                                PorterDuff.Mode.SRC_OVER);
                    }
                }
                if (payment.hasTextColor()) {
                    quickBuyButton.setTextColor(Color.parseColor(new StringBuilder("#").append(payment.getTextColor()).toString()));
                }

                quickBuyButton.setCompoundDrawables(null, null, icon, null);
                quickBuyButton.setText(text);
                setButtonVisible(ButtonType.QUICK_BUY);
            }
        }
        // The container is made visible on every path, including an unavailable PayPal payment.
        setVisibility(VISIBLE);
    }
}
