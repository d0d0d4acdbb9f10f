/*
 * Models the body of a purchase request and carries it between screens through JsonParcelable. The
 * summary form's JSON fills the cart, total, vouchers and items. putParameter and putCustomerValue
 * build the payment_method and customer objects one value at a time, and toStringMap turns either
 * object back into text for callers. prepareForPurchase stamps the send time. Gson writes
 * everything under the SerializedName keys, so renaming a Java field doesn't change the JSON.
 */
package de.rendavia.mticket.model.buy;

import android.net.Uri;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import de.rendavia.mticket.model.JsonParcelable;
import de.rendavia.mticket.model.cartprice.CartItem;
import de.rendavia.mticket.model.cartprice.CartPrice;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.price.Price;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The body of a purchase: the priced cart with its id and total, the vouchers, the chosen payment
 * with its parameters ("payment_method") and the customer values ("customer"). The summary form
 * writes its values as these blocks, so a summary form's JSON reads straight into this class.
 */
public class BuyRequestData extends JsonParcelable {

    /**
     * These keys fix the JSON names Gson reads and writes, both for the request and for the
     * parcel.
     */
    @SerializedName("cart_id")
    private String cartId;
    @SerializedName("cart")
    private CartPrice cart;
    @SerializedName("total")
    private Price total;
    @SerializedName("vouchers")
    private List<String> vouchers;
    @SerializedName("summary")
    private CartPrice.Summary summary;
    @SerializedName("items")
    private List<CartItem> items;
    /**
     * A JsonObject, so any payment's parameters fit without a model class; created on the first
     * putParameter.
     */
    @SerializedName("payment_method")
    private JsonObject paymentMethod;
    @SerializedName("customer")
    private JsonObject customer;
    /**
     * Zero until prepareForPurchase runs.
     */
    @SerializedName("timestamp")
    private long timestamp;

    public BuyRequestData() {
    }

    public void setCart(CartPrice cart) {
        this.cart = cart;
    }

    public void setCartPrice(CartPrice cart) {
        this.cart = cart;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public void setTotal(Price total) {
        this.total = total;
    }

    /**
     * The total amount, or null without a total.
     */
    public BigDecimal getPrice() {
        return total != null ? total.getAmount() : null;
    }

    public void setVouchers(List<String> vouchers) {
        this.vouchers = vouchers;
    }

    public boolean containsVoucher() {
        return vouchers != null && !vouchers.isEmpty();
    }

    public void setSummary(CartPrice.Summary summary) {
        this.summary = summary;
    }

    public List<CartItem> getItems() {
        return items;
    }

    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    /**
     * The products of the cart; empty without a cart.
     */
    public List<CartProduct> getProducts() {
        // Without a cart this is a new empty list tied to no cart, so adding to it changes nothing
        // here; putProduct is the way to add.
        return cart != null ? cart.getProducts() : new ArrayList<CartProduct>();
    }

    /**
     * Puts a product into the cart, in place of the product with the same guid.
     */
    public void putProduct(CartProduct product) {
        // The cart is created on first use, so a product can be added to a body that was read
        // without one.
        if (cart == null) {
            cart = new CartPrice();
        }
        // indexOf matches through CartProduct's equals. A match is replaced in place and keeps its
        // position; otherwise the product goes at the end.
        int index = cart.getProducts().indexOf(product);
        if (index == -1) {
            cart.getProducts().add(product);
        } else {
            cart.getProducts().set(index, product);
        }
    }

    public List<CartProduct> getCartProducts() {
        return getProducts();
    }

    public List<CartProduct> getCartItems() {
        return getProducts();
    }

    /**
     * How many products of the cart the backend took out.
     */
    public int getRemovedProductCount() {
        int count = 0;
        // Counts over getProducts, so a body without a cart gives 0.
        for (CartProduct product : getProducts()) {
            if (product.isRemoved()) {
                count++;
            }
        }
        return count;
    }

    public int getRemovedCount() {
        return getRemovedProductCount();
    }

    /**
     * Puts one parameter of the chosen payment, such as its "id".
     */
    public void putParameter(String name, String value) {
        // Created lazily; a second put with the same name replaces the earlier value, as
        // JsonObject.addProperty does.
        if (paymentMethod == null) {
            paymentMethod = new JsonObject();
        }
        paymentMethod.addProperty(name, value);
    }

    /**
     * Puts the redirect parameters of the payment (done_url, cancel_url, ...).
     */
    public void setRedirectParams(HashMap<String, String> params) {
        addPaymentParams(params);
    }

    public void addPaymentParams(HashMap<String, String> params) {
        // Each entry goes through putParameter, so a name already set is overwritten.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            putParameter(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The payment parameters as text; an object value comes as its JSON.
     */
    public Map<String, String> getPaymentFields() {
        return toStringMap(paymentMethod);
    }

    public Map<String, String> getPaymentData() {
        return toStringMap(paymentMethod);
    }

    /**
     * The done URL the payment returns to, or null.
     */
    public Uri getDoneUri() {
        // Read from the text form of the payment parameters, so a done_url added through
        // setRedirectParams is found here.
        String doneUrl = getPaymentFields().get("done_url");
        return doneUrl != null ? Uri.parse(doneUrl) : null;
    }

    /**
     * Puts one customer value.
     */
    public void putCustomerValue(String name, String value) {
        if (customer == null) {
            customer = new JsonObject();
        }
        // Created lazily like paymentMethod; the same name put twice keeps the last value.
        customer.addProperty(name, value);
    }

    /**
     * The customer values an unregistered buyer entered, as text.
     */
    public Map<String, String> getUnregisteredCustomerValues() {
        return toStringMap(customer);
    }

    /**
     * When the purchase was last sent, in epoch milliseconds.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Stamps the purchase with the time it is sent.
     */
    public void prepareForPurchase() {
        // Wall-clock time, so it follows the device clock.
        this.timestamp = System.currentTimeMillis();
    }

    private static Map<String, String> toStringMap(JsonObject object) {
        // LinkedHashMap keeps the JSON object's key order.
        Map<String, String> map = new LinkedHashMap<>();
        if (object != null) {
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonElement value = entry.getValue();
                // For example {"id":"7","amount":5,"extra":{"a":1},"x":null} gives id "7", amount
                // "5", extra as the text {"a":1}, and x as null; a JSON null stays null instead of
                // becoming text.
                if (value.isJsonNull()) {
                    map.put(entry.getKey(), null);
                } else if (value.isJsonPrimitive()) {
                    // getAsString gives a string primitive without quotes, and a number or boolean
                    // as its text.
                    map.put(entry.getKey(), value.getAsString());
                } else {
                    map.put(entry.getKey(), value.toString());
                }
            }
        }
        return map;
    }

    /**
     * Built from JsonParcelable.Creator, so a parcelled body is read back from the JSON that
     * writeToParcel wrote.
     */
    public static final Parcelable.Creator<BuyRequestData> CREATOR = new JsonParcelable.Creator<>(BuyRequestData.class);
}
