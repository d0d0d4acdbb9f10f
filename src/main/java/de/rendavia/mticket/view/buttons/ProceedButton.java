/*
 * Sets the proceed button's text and a tracking label from the checkout step number. The summary
 * steps choose among several texts by cart support, product validity, price and credits.
 * getTrackingLabel returns the label set by the last recognised step, or an empty string before
 * any step is set.
 */
package de.rendavia.mticket.view.buttons;

import android.content.Context;
import android.util.AttributeSet;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.credit.CreditItem;
import de.rendavia.mticket.model.product.ProductIdentifier;

import app.galtador.ui.R;

import java.math.BigDecimal;
import java.util.List;

public class ProceedButton extends ThemeButton {

    private String trackingLabel = "";

    public ProceedButton(final Context context) {
        super(context);
    }

    public ProceedButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ProceedButton(final Context context,
                         final AttributeSet attrs,
                         final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void updateProceedButton(int currentState,
                                    BigDecimal price,
                                    ProductIdentifier productIdentifier,
                                    boolean isCurrentProductValid,
                                    List<CreditItem> creditItems) {
        // Steps 0 to 2 and step 6 map to a fixed text, and steps 3, 4 and 5 share one summary
        // branch. Any other value only logs a warning and leaves the text and tracking label
        // unchanged.
        switch (currentState) {
            case 0:
                setText(R.string.button_proceed_login);
                trackingLabel = getContext().getString(R.string.tickeos_tracking_product_button_login);
                break;
            case 1:
                setText(R.string.button_proceed_customer_data);
                trackingLabel = getContext().getString(R.string.tickeos_tracking_product_button_personal_data);
                break;
            case 2:
                setText(R.string.button_proceed_payment_list);
                trackingLabel = getContext().getString(R.string.tickeos_tracking_product_button_payment_list);
                break;
            case 3:
            case 4:
            case 5: {
                // With a cart, the text depends only on whether the current product is valid;
                // price and credits are not consulted.
                if (BackendRegistry.getActiveBackend().hasCart()) {
                    if (isCurrentProductValid) {
                        setText(R.string.button_proceed_summary_cart_changes);
                    } else {
                        setText(R.string.button_proceed_summary_cart);
                    }
                } else {
                    if (isCurrentProductValid) {
                        setText(R.string.button_proceed_summary_cart_changes);
                    } else {
                        // compareTo rather than equals makes a price of 0.00 count as zero, which
                        // BigDecimal.equals would reject because of its scale. A null creditItems
                        // list falls through to the plain no-cart text, while an empty list gives
                        // the price-zero text.
                        if (price != null &&
                                price.compareTo(BigDecimal.ZERO) == 0 &&
                                creditItems != null) {
                            boolean hasMatchingCreditItem = false;
                            if (!creditItems.isEmpty()) {
                                for (CreditItem item : creditItems) {
                                    // A null productIdentifier never matches, and the loop stops
                                    // at the first credit item with an equal identifier.
                                    if (productIdentifier != null &&
                                            productIdentifier.equals(item.getProductIdentifier())) {
                                        hasMatchingCreditItem = true;
                                        break;
                                    }
                                }
                            }
                            if (hasMatchingCreditItem) {
                                setText(R.string.button_proceed_summary_no_cart_validate);
                            } else {
                                setText(R.string.button_proceed_summary_no_cart_price_zero);
                            }
                        } else {
                            setText(R.string.button_proceed_summary_no_cart);
                        }
                    }
                }
                // All six summary texts share this one tracking label, and step 6 reuses it below.
                trackingLabel = getContext().getString(R.string.tickeos_tracking_product_button_summary);
                break;
            }
            case 6:
                setText(R.string.button_proceed_relation_product);
                trackingLabel = getContext().getString(R.string.tickeos_tracking_product_button_summary);
                break;
            default:
                LogCat.w("ProceedButton", "updateProceedButton: unknown nextStep=" + currentState);
                break;
        }
    }

    public String getTrackingLabel() {
        return trackingLabel;
    }
}
