package de.rendavia.mticket.fragment.context;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.common.ParcelUtils;
import de.rendavia.mticket.model.cartprice.CartPrice;
import de.rendavia.mticket.model.cartprice.CartPriceItem;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

import java.util.List;

/**
 * This class represents a data object which is shared by the buy ticket fragments.</br>
 * {@link CartContext} is implemented as {@link Parcelable} to support saving the object.</br>
 */
public class CartContext implements Parcelable {
    // region Constants

    private static final String TAG = "CartContext";

    // endregion

    // region CartContext creation stuff

    public static final Parcelable.Creator<CartContext> CREATOR = new CartContextCreator();

    // endregion

    // region Member

    private Payment mPayment;
    /**
     * Filled lazily by getCartPriceRequestBody, so that getter never returns null.
     */
    private CartPriceItem mCartPriceRequestBody;
    private CartPriceResponse mCartPriceResponse;
    private MobileShopAuthType mAuthType;
    /**
     * Booleans are written to the parcel as ints, 1 or 0.
     */
    private boolean mAcceptedLogin;
    private boolean mHasOnlyCredits;

    // endregion

    // region Constructors

    public CartContext() {
    }

    // endregion

    // region Private helper

    /**
     * Reloads the selected payment method from the current list of payment methods. If it is no
     * longer contained in the list, the selection is removed.
     */
    private void checkSelectedPayment() {
        // Swaps the stored payment for the instance with the same id from the current response. If
        // no payment has that id, or there is no response, the selection becomes null.
        if (mPayment != null) {
            setPayment(getPaymentById(mPayment.getId()));
        }
    }

    /**
     * Returns the payment with the given id. Or null if the payment is not contained in {@link #mCartPriceResponse}.
     *
     * @param id from the payment
     * @return payment method
     */
    private Payment getPaymentById(final String id) {
        // A missing response or payment list counts as not found.
        if (mCartPriceResponse == null) return null;
        if (mCartPriceResponse.getPaymentMethods() == null) return null;
        for (final Payment payment : mCartPriceResponse.getPaymentMethods()) {
            // The ids are compared with equals, so each payment in the list needs a non-null id.
            if (payment.getId().equals(id)) {
                return payment;
            }
        }
        return null;
    }

    // endregion

    // region Public methods

    /**
     * Resets all members.
     */
    public void clearData() {
        // Resets this object in place, so every holder of the same instance sees the empty cart.
        mCartPriceRequestBody = null;
        mCartPriceResponse = null;
        mPayment = null;
        mAuthType = null;
        mAcceptedLogin = false;
        mHasOnlyCredits = false;
    }

    /**
     * Produces a copy of the current cart context instance.
     */
    public CartContext copy() {
        // The three Parcelable members are copied through one shared Parcel, which is recycled at
        // the end. The enum and booleans are copied directly.
        CartContext cartContextCopy = new CartContext();
        Parcel parcel = Parcel.obtain();
        cartContextCopy.mCartPriceRequestBody = ParcelUtils.copy(parcel, mCartPriceRequestBody, CartPriceItem.class.getClassLoader());
        cartContextCopy.mCartPriceResponse = ParcelUtils.copy(parcel, mCartPriceResponse, CartPriceResponse.class.getClassLoader());
        cartContextCopy.mPayment = ParcelUtils.copy(parcel, mPayment, Payment.class.getClassLoader());
        cartContextCopy.mAuthType = getAuthType();
        cartContextCopy.mAcceptedLogin = isLoginAccepted();
        cartContextCopy.mHasOnlyCredits = hasOnlyCredits();
        parcel.recycle();
        return cartContextCopy;
    }

    public MobileShopAuthType getAuthType() {
        return mAuthType;
    }

    public CartPriceItem getCartPriceRequestBody() {
        if (mCartPriceRequestBody == null) {
            mCartPriceRequestBody = new CartPriceItem(null, new CartPrice());
        }
        return mCartPriceRequestBody;
    }

    public CartPriceResponse getCartPriceResponse() {
        return mCartPriceResponse;
    }

    public Payment getPayment() {
        return mPayment;
    }

    public boolean hasOnlyCredits() {
        return mHasOnlyCredits;
    }

    public boolean hasPaymentMethods() {
        // An empty payment list counts the same as none.
        return mCartPriceResponse != null && mCartPriceResponse.getPaymentMethods() != null && mCartPriceResponse.getPaymentMethods().size() > 0;
    }

    public boolean isLoginAccepted() {
        return mAcceptedLogin;
    }

    public void setAuthType(MobileShopAuthType authType) {
        mAuthType = authType;
    }

    public void setCartPriceRequestBody(CartPriceItem cartPriceRequestBody) {
        mCartPriceRequestBody = cartPriceRequestBody;
    }

    /**
     * This method checks if a cart is in the CartPriceResponse and the cart contains items or items with a price change notification.
     * If so, {@link MobileShopPrefKey#CART_LAST_CHANGE_DATE} will be set in the shared preferences. Otherwise it is removed from the shared
     * preferences.
     *
     * @param cartPriceResponse the cart price response which might contain items
     * @param context           the application context
     */
    public void setCartPriceResponse(CartPriceResponse cartPriceResponse, Context context) {
        mCartPriceResponse = cartPriceResponse;
        // Runs before the cart-date check, so a payment missing from the new response is dropped.
        // A null response always clears the payment.
        checkSelectedPayment();
        // With a null response or missing cart status, the stored last-change date is left as it
        // was.
        if (cartPriceResponse != null && cartPriceResponse.getCartStatus() != null) {
            if (cartPriceResponse.getCartStatus().hasItems() || cartPriceResponse.getCartStatus().hasPriceChanges()) {
                // Stored as a string of epoch milliseconds. For example, 1700000000000 becomes
                // "1700000000000".
                SharedPrefs.saveString(context, MobileShopPrefKey.CART_LAST_CHANGE_DATE, String.valueOf(Clock.now()));
            } else {
                SharedPrefs.removeValue(context, MobileShopPrefKey.CART_LAST_CHANGE_DATE);
            }
        }
    }

    public void setHasOnlyCredits(boolean hasOnlyCredits) {
        mHasOnlyCredits = hasOnlyCredits;
    }

    public void setLoginAccepted(boolean acceptedLogin) {
        mAcceptedLogin = acceptedLogin;
    }

    public void setPayment(Payment payment) {
        mPayment = payment;
    }

    public void setPaymentMethods(List<Payment> paymentMethods) {
        // Without a response the new list is dropped, and the selected payment is not rechecked.
        if (mCartPriceResponse == null) return;
        mCartPriceResponse.setPaymentMethods(paymentMethods);
        checkSelectedPayment();
    }

    // endregion

    // region Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in CartContext(Parcel) must match this write order exactly, or the fields
        // would be read into the wrong members.
        dest.writeParcelable(mCartPriceRequestBody, flags);
        dest.writeParcelable(mCartPriceResponse, flags);
        dest.writeParcelable(mPayment, flags);
        dest.writeSerializable(mAuthType);
        dest.writeInt(mAcceptedLogin ? 1 : 0);
        dest.writeInt(mHasOnlyCredits ? 1 : 0);
    }

    public CartContext(Parcel in) {
        mCartPriceRequestBody = in.readParcelable(CartPriceItem.class.getClassLoader());
        mCartPriceResponse = in.readParcelable(CartPriceResponse.class.getClassLoader());
        mPayment = in.readParcelable(Payment.class.getClassLoader());
        mAuthType = (MobileShopAuthType) in.readSerializable();
        mAcceptedLogin = in.readInt() == 1;
        mHasOnlyCredits = in.readInt() == 1;
    }

    // endregion
}
