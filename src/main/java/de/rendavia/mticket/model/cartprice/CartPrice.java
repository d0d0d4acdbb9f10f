/*
 * Serves both as the cart the app sends and as the priced cart the backend returns, with Gson
 * mapping every field by its JSON name. Products are looked up by guid through one linear search,
 * which getProduct and findItem both reuse. The payment getter falls back to an empty list, so
 * getPayment can loop without a null check. The nested Corrections, Summary, CustomerData and
 * ProductLayout classes are thin holders for parts of an answer.
 */
package de.rendavia.mticket.model.cartprice;

import com.google.gson.annotations.SerializedName;
import de.rendavia.mticket.model.credit.CreditItem;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.price.Price;
import de.rendavia.mticket.model.price.PriceError;
import de.rendavia.mticket.model.product.LayoutBlock;
import de.rendavia.mticket.model.product.ProductField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The cart: its products and other items (vouchers), and, in an answer, its price, errors, the
 * summary form (corrections) and the customer data the purchase needs.
 */
public class CartPrice {

    /**
     * Starts as an empty list, so a cart built with the no-arg constructor can be iterated at
     * once; an answer that lacks the member keeps this list.
     */
    @SerializedName("products")
    private List<CartProduct> products = new ArrayList<>();
    /**
     * Also starts empty, but setItems can replace it with null, which hasItems then reports as
     * false.
     */
    @SerializedName("items")
    private List<CartItem> items = new ArrayList<>();
    @SerializedName("credits")
    private List<CreditItem> credits;
    @SerializedName("vouchers")
    private List<String> vouchers;
    /**
     * Has a setter and no getter, so it only travels outward in a request.
     */
    @SerializedName("current_guid")
    private String currentGuid;
    @SerializedName("anonymous_purchase")
    private boolean anonymousPurchase;
    @SerializedName("anonymous_allowed")
    private boolean anonymousAllowed;
    @SerializedName("confirmed")
    private boolean confirmed;
    @SerializedName("buyable")
    private boolean buyable;
    @SerializedName("payments")
    private List<Payment> payments;
    @SerializedName("payment_disabled")
    private boolean paymentDisabled;
    @SerializedName("price")
    private BigDecimal price;
    @SerializedName("gross_price")
    private BigDecimal grossPrice;
    @SerializedName("currency")
    private String currency;
    @SerializedName("total")
    private Price total;
    @SerializedName("errors")
    private List<PriceError> errors;
    @SerializedName("corrections")
    private Corrections corrections;
    @SerializedName("summary")
    private Summary summary;
    @SerializedName("customer_data")
    private CustomerData customerData;
    @SerializedName("product")
    private ProductLayout product;

    /**
     * Used by Gson when parsing and by callers building a request cart; the two list fields are
     * already initialised.
     */
    public CartPrice() {
    }

    public List<CartProduct> getProducts() {
        return products;
    }

    /**
     * Returns the same list object as getProducts, not a copy, so changes show through both.
     */
    public List<CartProduct> getCartProducts() {
        return products;
    }

    /**
     * The product with this guid, or null.
     */
    public CartProduct getProduct(String guid) {
        return findProduct(guid);
    }

    /**
     * A linear scan in which the first product whose id equals the guid wins if guids repeat. A
     * null guid or a null list gives null without scanning, and products with a null id never
     * match because guid.equals(null) is false.
     */
    public CartProduct findProduct(String guid) {
        if (products != null && guid != null) {
            for (CartProduct product : products) {
                if (guid.equals(product.getId())) {
                    return product;
                }
            }
        }
        return null;
    }

    /**
     * The product with this guid, or null; used to look up the product carrying an amount.
     */
    public CartProduct findItem(String guid) {
        return findProduct(guid);
    }

    /**
     * The layout of the product being bought, which holds its consent fields.
     */
    public ProductLayout getProduct() {
        return product;
    }

    public List<CartItem> getItems() {
        return items;
    }

    public void setItems(List<CartItem> items) {
        this.items = items;
    }

    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    public boolean hasCredits() {
        return credits != null && !credits.isEmpty();
    }

    public boolean hasVouchers() {
        return vouchers != null && !vouchers.isEmpty();
    }

    /**
     * Marks which product of the cart the current request is about.
     */
    public void setCurrentGuid(String currentGuid) {
        this.currentGuid = currentGuid;
    }

    public void setAnonymousPurchase(boolean anonymousPurchase) {
        this.anonymousPurchase = anonymousPurchase;
    }

    public boolean isAnonymousAllowed() {
        return anonymousAllowed;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public boolean isBuyable() {
        return buyable;
    }

    public List<Payment> getPayments() {
        // When the member is absent, each call returns a new empty list, so getPayment and callers
        // can iterate without checking for null.
        return payments != null ? payments : new ArrayList<Payment>();
    }

    /**
     * The payment of the cart with this id, or null.
     */
    public Payment getPayment(String id) {
        // Payments with a null id are skipped before comparing. For example, with payments [null
        // id, "card"], asking for "card" returns the second one, and asking for null returns null.
        for (Payment payment : getPayments()) {
            if (payment.getId() != null && payment.getId().equals(id)) {
                return payment;
            }
        }
        return null;
    }

    public boolean isPaymentDisabled() {
        return paymentDisabled;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getGrossPrice() {
        return grossPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public Price getTotal() {
        return total;
    }

    public List<PriceError> getErrors() {
        // May be null; use hasErrors to test for presence.
        return errors;
    }

    public boolean hasErrors() {
        return errors != null && !errors.isEmpty();
    }

    public Corrections getCorrections() {
        return corrections;
    }

    public Summary getSummary() {
        return summary;
    }

    public CustomerData getCustomerData() {
        return customerData;
    }

    /**
     * The summary form the backend built for the cart, and the errors it found in it.
     */
    public static class Corrections {

        @SerializedName("layout_blocks")
        private List<LayoutBlock> correctionList;
        @SerializedName("errors")
        private List<PriceError> priceErrors;

        public List<LayoutBlock> getCorrectionList() {
            return correctionList;
        }

        public List<PriceError> getPriceErrors() {
            return priceErrors;
        }

        public boolean hasCorrections() {
            // Looks only at the error list, so a summary form with layout blocks but no errors
            // gives false.
            return priceErrors != null && !priceErrors.isEmpty();
        }
    }

    /**
     * The summary of the priced cart; it is sent back with the purchase.
     */
    public static class Summary {

        @SerializedName("errors")
        private List<PriceError> errors;

        public List<PriceError> getErrors() {
            return errors;
        }
    }

    /**
     * The customer fields of the purchase, with the values the backend already has.
     */
    public static class CustomerData {

        @SerializedName("fields")
        private List<ProductField> fields;

        public List<ProductField> getFields() {
            // Falls back to a new empty list when the answer has no fields member.
            return fields != null ? fields : new ArrayList<ProductField>();
        }
    }

    /**
     * The layout blocks of the product being priced.
     */
    public static class ProductLayout {

        @SerializedName("layout_blocks")
        private List<LayoutBlock> layoutBlocks;

        public List<LayoutBlock> getLayoutBlocks() {
            // Returned as stored and may be null.
            return layoutBlocks;
        }
    }
}
