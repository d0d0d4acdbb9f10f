/*
 * Builds a read-only snapshot of a purchase for analytics. getTrackingCartFromCart reads a
 * BuyRequestData once and copies the formatted price, currency, voucher flag and payment method
 * into fields that have no setters. It also converts each cart line through
 * TrackingProduct.getTrackingProductArray, using the given Context.
 */
package de.rendavia.mticket.tracking;

import android.content.Context;

import de.rendavia.mticket.backend.structure.StringConcat;
import de.rendavia.mticket.common.PriceFormatter;
import de.rendavia.mticket.model.buy.BuyRequestData;

import java.util.List;

public class TrackingCart {
    private boolean contains_voucher;
    private String currency;
    private List<TrackingProduct> items;
    private String payment_method;
    private String price;

    private TrackingCart(String price2, String currency2, boolean contains_voucher2, String payment_method2, List<TrackingProduct> items2) {
        this.price = price2;
        this.currency = currency2;
        this.contains_voucher = contains_voucher2;
        this.payment_method = payment_method2;
        this.items = items2;
    }

    /**
     * The currency is taken from the first cart item only, and falls back to "EUR" when the cart
     * is empty. The price stays null when the request has none. The payment method is the "id"
     * entry of the payment data map cast to String, so it is null when that key is absent.
     */
    public static TrackingCart getTrackingCartFromCart(BuyRequestData buyRequest, Context context) {
        String formattedCartPrice = null;
        String currency2 = buyRequest.getCartItems().isEmpty() ? "EUR" : buyRequest.getCartItems().get(0).getCurrency();
        if (buyRequest.getPrice() != null) {
            formattedCartPrice = PriceFormatter.format(buyRequest.getPrice(), '.', 2);
        }
        return new TrackingCart(formattedCartPrice, currency2, buyRequest.containsVoucher(), (String) buyRequest.getPaymentData().get("id"), TrackingProduct.getTrackingProductArray(buyRequest.getCartItems(), context));
    }

    public boolean containsVoucher() {
        return this.contains_voucher;
    }

    public String getCurrency() {
        return this.currency;
    }

    public List<TrackingProduct> getItems() {
        return this.items;
    }

    public String getPaymentMethod() {
        return this.payment_method;
    }

    public String getPrice() {
        return this.price;
    }

    @Override
    public String toString() {
        // Currency and payment method are wrapped in single quotes in the output, while price and
        // the items list are not.
        return StringConcat.concat(StringConcat.concat(new StringBuilder("TrackingCart{price=")
                .append(this.price).append(", currency='"), this.currency, '\'', ", contains_voucher=").append(this.contains_voucher)
                .append(", payment_method='"), this.payment_method, '\'', ", items=").append(this.items).append('}').toString();
    }
}
