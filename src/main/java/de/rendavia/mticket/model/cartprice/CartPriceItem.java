/*
 * Forms the request body for pricing a cart, holding the cart, its backend id, the vouchers and
 * the purchase permissions. It is Parcelable through JsonParcelable, whose CREATOR rebuilds it
 * from its JSON form. normalize removes the products that the backend flagged as removed from the
 * cart's own list, which changes what getProductCount, getRemovedCount and getCartPrices report
 * afterwards.
 */
package de.rendavia.mticket.model.cartprice;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import de.rendavia.mticket.model.JsonParcelable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The body of a cart price request: the cart, the id the backend gave it, the vouchers and what
 * the purchase allows.
 */
public class CartPriceItem extends JsonParcelable {

    @SerializedName("cart_id")
    private String cartId;
    @SerializedName("cart")
    private CartPrice cart;
    @SerializedName("vouchers")
    private List<String> vouchers;
    /**
     * Initialised here, and getPurchaseInfo recreates it if the JSON set it to null, so callers
     * can always set anonymousAllowed without a check.
     */
    @SerializedName("purchase_info")
    private PurchaseInfo purchaseInfo = new PurchaseInfo();

    public CartPriceItem(String cartId, CartPrice cart) {
        this.cartId = cartId;
        this.cart = cart;
    }

    public CartPrice getCart() {
        return cart;
    }

    public CartPrice getCartPrice() {
        return cart;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    /**
     * The products of the cart by guid.
     */
    public Map<String, CartProduct> getCartPrices() {
        // Keeps cart order. If guids repeat, the later product replaces the earlier value but
        // keeps the first key's position; products with a null id share the single null key.
        Map<String, CartProduct> byGuid = new LinkedHashMap<>();
        for (CartProduct product : cart.getProducts()) {
            byGuid.put(product.getId(), product);
        }
        return byGuid;
    }

    public int getProductCount() {
        return cart.getProducts().size();
    }

    /**
     * How many products the backend took out of the cart.
     */
    public int getRemovedCount() {
        // Counts the products the backend flagged as removed. After normalize this is 0, because
        // those products are gone from the list.
        int count = 0;
        for (CartProduct product : cart.getProducts()) {
            if (product.isRemoved()) {
                count++;
            }
        }
        return count;
    }

    public List<String> getVouchers() {
        return vouchers;
    }

    public void setVouchers(List<String> vouchers) {
        this.vouchers = vouchers;
    }

    public PurchaseInfo getPurchaseInfo() {
        if (purchaseInfo == null) {
            purchaseInfo = new PurchaseInfo();
        }
        return purchaseInfo;
    }

    /**
     * Drops the products the backend removed, so they are not priced again.
     */
    public void normalize() {
        // Removing through the iterator changes the cart's list in place and avoids a
        // ConcurrentModificationException. For example, with 3 products of which 1 is removed,
        // afterwards getProductCount is 2 and getRemovedCount is 0.
        Iterator<CartProduct> iterator = cart.getProducts().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isRemoved()) {
                iterator.remove();
            }
        }
    }

    /**
     * Rebuilds the item from its JSON form when it is read back from a Parcel.
     */
    public static final Parcelable.Creator<CartPriceItem> CREATOR = new JsonParcelable.Creator<>(CartPriceItem.class);

    /**
     * What the purchase of this cart may be: whether buying without an account is allowed.
     */
    public static class PurchaseInfo {

        @SerializedName("anonymous_allowed")
        private boolean anonymousAllowed;

        public boolean isAnonymousAllowed() {
            return anonymousAllowed;
        }

        public void setAnonymousAllowed(boolean anonymousAllowed) {
            this.anonymousAllowed = anonymousAllowed;
        }
    }
}
