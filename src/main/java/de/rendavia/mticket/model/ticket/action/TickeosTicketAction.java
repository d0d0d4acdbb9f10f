/*
 * Holds one action on a product: the action string, the cart product to buy (read from the JSON
 * member request_blocks) and a personal topseller hash. The is* flags compare the action string
 * exactly, case included, so any other string makes all of them false. Equality and hashing rest
 * on the action and the cart product, and the parcel form carries all three fields in a fixed
 * order.
 */
package de.rendavia.mticket.model.ticket.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import de.rendavia.mticket.model.cartprice.CartProduct;

/**
 * Mutable action, filled from JSON or through the setters. Its flags match only the
 * PRODUCT_TICKEOS_ action strings.
 */
public class TickeosTicketAction extends TicketAction {


    @Override
    public boolean isPersonalTopseller() {
        // Exact match only, so a lower-case or prefixed variant of the string does not count.
        return action.equals("PRODUCT_TICKEOS_PERSONAL_TOPSELLER");
    }

    @Override
    public boolean isFavoriteCreation() {
        return action.equals("PRODUCT_TICKEOS_CREATE_FAVORITE");
    }

    @Override
    public boolean isRebuy() {
        return action.equals("PRODUCT_TICKEOS_REBUY");
    }

    @Override
    public boolean isSingleTicket() {
        // Always false for this type, unlike ProductTicketAction.
        return false;
    }

    @Override
    public String getTopSellerHash() {
        // Returns "" until the JSON or a caller sets the public field.
        return topSellerHash;
    }

    /**
     * Android rebuilds a Parcelable through this static CREATOR field.
     */
    public static final Parcelable.Creator<TickeosTicketAction> CREATOR = new InternalTicketActionCreator();

    private String action = "";
    @SerializedName("request_blocks")
    private CartProduct cartProduct = null;
    @SerializedName("personal_topseller_hash")
    public String topSellerHash = "";

    @Override
    public String getAction() {
        return action;
    }

    public void setAction(final String action) {
        this.action = action;
    }

    @Override
    public CartProduct getCartProduct() {
        return cartProduct;
    }

    public void setCartProduct(final CartProduct cartProduct) {
        this.cartProduct = cartProduct;
    }

    /**
     * action starts as "", so every is* flag is false until setAction is called.
     */
    public TickeosTicketAction() {
        super();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof TickeosTicketAction)) {
            return false;
        }

        final TickeosTicketAction that = (TickeosTicketAction) o;

        // Only action and cartProduct are compared; hashCode uses the same two fields.
        // topSellerHash is ignored by both.
        if (action != null ? !action.equals(that.action) : that.action != null) {
            return false;
        }


        return cartProduct != null ? cartProduct.equals(that.cartProduct) : that.cartProduct == null;
    }

    @Override
    public int hashCode() {
        int result = action != null ? action.hashCode() : 0;
        // Combines the two hashes with the multiplier 31: with an action hash of 7 and a cart hash
        // of 3, the result is 31*7+3 = 220.
        result = 31 * result + (cartProduct != null ? cartProduct.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Order must match the Parcel constructor: action, then cartProduct, then topSellerHash.
        dest.writeString(action);
        dest.writeParcelable(cartProduct, flags);
        dest.writeString(topSellerHash);
    }

    /**
     * Package-private parcel constructor that reads the three fields in the order writeToParcel
     * wrote them.
     */
    TickeosTicketAction(final Parcel in) {
        this.action = in.readString();
        // Uses this class's loader so that the CartProduct class can be found when unparcelling.
        this.cartProduct = in.readParcelable(TickeosTicketAction.class.getClassLoader());
        this.topSellerHash = in.readString();
    }
}
