/*
 * Holds the backend's answer to a purchase, filled by Gson from the JSON member names on each
 * field. The error getters return the stored list or, when the member was absent, a fresh empty
 * list, so callers can loop without null checks. The matching has* methods treat an absent list
 * and an empty list alike. Nested TicketInfo carries the issue flag and validity start of a
 * ticket.
 */
package de.rendavia.mticket.model.buy;

import com.google.gson.annotations.SerializedName;
import de.rendavia.mticket.model.WebRedirectInfo;
import de.rendavia.mticket.model.credit.CreditItem;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.payment.app.PaymentAppData;
import de.rendavia.mticket.model.price.PriceError;
import de.rendavia.mticket.model.product.LayoutBlock;
import de.rendavia.mticket.model.ticket.Ticket;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The answer to a purchase. Exactly one of these applies, checked in this order by
 * BaseCartFragment: data for a payment app, a web page to open, a payment that must be added,
 * price/credit/payment errors, product errors, missing customer data, or success (ticket issued or
 * order placed).
 */
public class BuyResponse {

    /**
     * Null unless the answer sends app_data, and hasAppData tests only for null, so an empty
     * object still counts as present.
     */
    @SerializedName("app_data")
    private PaymentAppData appData;
    @SerializedName("browser_data")
    private WebRedirectInfo browserData;
    /**
     * There is no has* check for this field, and the getter returns null when the member is
     * absent.
     */
    @SerializedName("required_payment")
    private Payment requiredPayment;
    @SerializedName("price_errors")
    private List<PriceError> priceErrors;
    @SerializedName("credit_errors")
    private List<PriceError> creditErrors;
    @SerializedName("payment_errors")
    private List<PriceError> paymentErrors;
    @SerializedName("product_errors")
    private List<PriceError> productErrors;
    @SerializedName("customer_info")
    private List<LayoutBlock> customerInfo;
    @SerializedName("missing_customer_fields")
    private List<PriceError> missingCustomerFields;
    @SerializedName("credits")
    private List<CreditItem> credits;
    @SerializedName("ticket")
    private Ticket ticket;
    @SerializedName("ticket_info")
    private TicketInfo ticketInfo;
    /**
     * Primitive, so an answer without order_placed reads as false.
     */
    @SerializedName("order_placed")
    private boolean orderPlaced;

    public PaymentAppData getAppData() {
        return appData;
    }

    public boolean hasAppData() {
        return appData != null;
    }

    public WebRedirectInfo getBrowserData() {
        return browserData;
    }

    public boolean hasBrowserData() {
        return browserData != null;
    }

    public Payment getRequiredPayment() {
        return requiredPayment;
    }

    public List<PriceError> getPriceErrors() {
        // When the member is absent, each call builds a new empty list, so adding to it changes
        // nothing in the response; only a list that arrived from the backend is returned itself.
        return priceErrors != null ? priceErrors : new ArrayList<PriceError>();
    }

    public boolean hasPriceErrors() {
        // An empty array from the backend gives false, exactly like a missing member.
        return priceErrors != null && !priceErrors.isEmpty();
    }

    public List<PriceError> getCreditErrors() {
        return creditErrors != null ? creditErrors : new ArrayList<PriceError>();
    }

    public boolean hasCreditErrors() {
        return creditErrors != null && !creditErrors.isEmpty();
    }

    public List<PriceError> getPaymentErrors() {
        return paymentErrors != null ? paymentErrors : new ArrayList<PriceError>();
    }

    public boolean hasPaymentErrors() {
        return paymentErrors != null && !paymentErrors.isEmpty();
    }

    public List<PriceError> getProductErrors() {
        return productErrors != null ? productErrors : new ArrayList<PriceError>();
    }

    public boolean hasProductErrors() {
        return productErrors != null && !productErrors.isEmpty();
    }

    /**
     * Returned as stored, so this may be null, unlike the error getters.
     */
    public List<LayoutBlock> getCustomerInfo() {
        return customerInfo;
    }

    /**
     * One error per customer field the purchase still needs.
     */
    public List<PriceError> getMissingCustomerFields() {
        return missingCustomerFields != null ? missingCustomerFields : new ArrayList<PriceError>();
    }

    /**
     * Account errors: the customer data lacks fields the purchase needs.
     */
    public boolean hasAccountErrors() {
        // Tests the same field that getMissingCustomerFields returns, so when this is false that
        // getter yields an empty list.
        return missingCustomerFields != null && !missingCustomerFields.isEmpty();
    }

    /**
     * May be null; no empty-list fallback here.
     */
    public List<CreditItem> getCredits() {
        return credits;
    }

    public Ticket getTicket() {
        return ticket;
    }

    public TicketInfo getTicketInfo() {
        return ticketInfo;
    }

    public boolean isOrderPlaced() {
        return orderPlaced;
    }

    /**
     * Whether a ticket was issued, and when it becomes valid.
     */
    public static class TicketInfo {

        /**
         * Absent in the JSON means false.
         */
        @SerializedName("ticket_issued")
        private boolean ticketIssued;
        /**
         * Null when the answer carries no validity_begin.
         */
        @SerializedName("validity_begin")
        private Date validityBegin;

        public boolean isTicketIssued() {
            return ticketIssued;
        }

        public Date getValidityBegin() {
            return validityBegin;
        }
    }
}
