/*
 * Holds the backend's answer to a cart price request: the priced cart, its total, its errors, the
 * payment methods and the flags that say what must happen before buying. It is Parcelable through
 * JsonParcelable, so it can be passed between screens as JSON. getPayments and getCustomerFields
 * fall back to empty lists, while the plain getters return fields as stored. getCartPrices indexes
 * the cart's products by guid and tolerates a missing cart.
 */
package de.rendavia.mticket.model.cartprice;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import de.rendavia.mticket.model.JsonParcelable;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.payment.app.PaymentApp;
import de.rendavia.mticket.model.price.Price;
import de.rendavia.mticket.model.price.PriceError;
import de.rendavia.mticket.model.product.LayoutBlock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The answer to a cart price request: the priced cart, its total, errors, the payment methods
 * that fit it and what the backend needs before the purchase (customer data, an update, a
 * payment).
 */
public class CartPriceResponse extends JsonParcelable {

    @SerializedName("cart_id")
    private String cartId;
    @SerializedName("cart")
    private CartPrice cart;
    @SerializedName("cart_status")
    private CartStatus cartStatus;
    @SerializedName("total_price")
    private Price totalPrice;
    @SerializedName("vouchers")
    private List<String> vouchers;
    @SerializedName("errors")
    private List<PriceError> errors;
    @SerializedName("payment_methods")
    private List<Payment> paymentMethods;
    @SerializedName("payment_app")
    private PaymentApp paymentApp;
    @SerializedName("customer_fields")
    private List<PriceError> customerFields;
    @SerializedName("customer_session")
    private List<LayoutBlock> customerSession;
    /**
     * This and the following three flags are primitive, so any member the answer omits reads as
     * false.
     */
    @SerializedName("cart_replaced")
    private boolean cartReplaced;
    @SerializedName("invalid")
    private boolean invalid;
    @SerializedName("payment_required")
    private boolean paymentRequired;
    @SerializedName("update_required")
    private boolean updateRequired;

    public CartPrice getCart() {
        return cart;
    }

    public CartPrice getCartPrice() {
        return cart;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    /**
     * The products of the cart by guid.
     */
    public Map<String, CartProduct> getCartPrices() {
        // Unlike the request's version, this one checks for a missing cart and then returns an
        // empty map. Insertion order follows the cart, and a repeated guid keeps its first
        // position with the later product as its value.
        Map<String, CartProduct> byGuid = new LinkedHashMap<>();
        if (cart != null) {
            for (CartProduct product : cart.getProducts()) {
                byGuid.put(product.getId(), product);
            }
        }
        return byGuid;
    }

    public CartStatus getCartStatus() {
        return cartStatus;
    }

    public Price getTotalPrice() {
        return totalPrice;
    }

    public List<String> getVouchers() {
        return vouchers;
    }

    public List<PriceError> getErrors() {
        return errors;
    }

    public boolean hasErrors() {
        return errors != null && !errors.isEmpty();
    }

    public List<Payment> getPaymentMethods() {
        // Returns the list as stored, which may be null; getPayments is the null-free view of the
        // same field.
        return paymentMethods;
    }

    public void setPaymentMethods(List<Payment> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    /**
     * The payment app (such as a wallet) the cart can be paid with, or null.
     */
    public PaymentApp getPaymentApp() {
        return paymentApp;
    }

    /**
     * The payment methods that fit the cart; never null.
     */
    public List<Payment> getPayments() {
        // A new empty list is built on each call when the field is null, so adding to it does not
        // store anything.
        return paymentMethods != null ? paymentMethods : new ArrayList<Payment>();
    }

    /**
     * One error per customer field that must be completed before the purchase.
     */
    public List<PriceError> getCustomerFields() {
        // Falls back to a new empty list when the answer has no customer_fields member.
        return customerFields != null ? customerFields : new ArrayList<PriceError>();
    }

    public List<LayoutBlock> getCustomerSession() {
        return customerSession;
    }

    public boolean isCartReplaced() {
        return cartReplaced;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public boolean isPaymentRequired() {
        return paymentRequired;
    }

    /**
     * True when the customer data must be completed before the purchase.
     */
    public boolean isUpdateRequired() {
        return updateRequired;
    }

    /**
     * Rebuilds the response from its JSON form when it is read back from a Parcel.
     */
    public static final Parcelable.Creator<CartPriceResponse> CREATOR = new JsonParcelable.Creator<>(CartPriceResponse.class);

    /**
     * Whether the cart holds items and whether prices changed since the last answer.
     */
    public static class CartStatus {

        /**
         * Both flags are primitive and read as false when the answer omits them.
         */
        @SerializedName("has_items")
        private boolean items;
        @SerializedName("has_price_changes")
        private boolean priceChanges;

        public boolean hasItems() {
            return items;
        }

        public boolean hasPriceChanges() {
            return priceChanges;
        }
    }
}
