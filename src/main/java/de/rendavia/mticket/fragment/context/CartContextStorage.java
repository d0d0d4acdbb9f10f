package de.rendavia.mticket.fragment.context;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibraryLoginEventListener;
import de.rendavia.mticket.buyticket.payment.PaymentHelper;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

import java.lang.ref.WeakReference;

/**
 * This class saves the {@link CartContext} persistently in {@link SharedPrefs}.
 * <p>When the user logs out, the saved {@link CartContext} will be cleared.</p>
 */
public final class CartContextStorage implements TickeosLibraryLoginEventListener, CartContextProvider {

    /**
     * Loaded lazily from SharedPrefs by getCartContext and then kept for the life of the
     * singleton.
     */
    private CartContext cartContext;

    /**
     * {@link WeakReference} to the application context.
     */
    private final WeakReference<Context> contextRef;

    /**
     * The singleton instance of this class.
     */
    private static CartContextStorage instance;

    /**
     * Keeps only the application context, weakly. The login listener is registered once, for the
     * life of the singleton.
     */
    private CartContextStorage(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
        TickeosLibrary.addLoginEventListener(this);
    }

    /**
     * Returns the singleton instance of this {@link CartContextStorage}.
     *
     * @param context the application context
     */
    public static CartContextStorage getInstance(Context context) {
        if (instance == null) {
            instance = new CartContextStorage(context);
        }
        return instance;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    /**
     * Saves the cart context to the shared preferences.
     */

    public final void saveCart() {
        // Saving uses this locally built Gson, while loading uses GsonProvider.getGson().
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        Context context = getContext();
        Object object = cartContext;
        String cartContextasString = gson.toJson(object);
        SharedPrefs.saveString(context, MobileShopPrefKey.CART_CONTEXT, cartContextasString);
    }

    // region TickeosLibraryLoginEventListener

    @Override
    public final void onUserLoggedIn() {
        //irrelevant
    }

    /**
     * If the user logged out, the cart context will be cleared completely.
     */
    @Override
    public final void onUserLoggedOut() {
        clearCart();
    }

    // endregion

    /**
     * Getter for the application {@link Context}. This context may be <code>null</code>.
     *
     * @return the context, or <code>null</code> if the {@link WeakReference} was cleared.
     */
    private Context getContext() {
        return contextRef.get();
    }

    /**
     * @return the persistent {@link CartContext}
     */
    @Override
    public final CartContext getCartContext() {
        // Storage is read only on the first access. Later calls return the same in-memory object,
        // even if the preference changes.
        if (cartContext == null) {

            final Context context = getContext();

            if (SharedPrefs.contains(context, MobileShopPrefKey.CART_CONTEXT)) {
                String cartContextAsJson = SharedPrefs.getString(context, MobileShopPrefKey.CART_CONTEXT, null);
                try {
                    Gson gson = GsonProvider.getGson();
                    cartContext = gson.fromJson(cartContextAsJson, CartContext.class);
                    Payment payment = cartContext.getPayment();
                    // A saved payment that is no longer available is dropped, so the user has to
                    // pick a payment again.
                    if (payment != null && !PaymentHelper.isPaymentAvailable(context, payment)) {
                        cartContext.setPayment(null);
                    }
                } catch (JsonSyntaxException e) {
                    LogCat.e("CartContextStorage", "loadCartContextFromSharedPrefs: read CartContext from Prefs failed after update. "
                            + "Exception: " + e);
                    // Unreadable stored JSON is replaced by an empty cart instead of failing. The
                    // bad value stays in SharedPrefs until the next save or clear.
                    cartContext = new CartContext();
                }
            } else {
                cartContext = new CartContext();
            }
        }
        return cartContext;
    }

    /**
     * Clears the persistent {@link CartContext} also from the {@link SharedPrefs}.
     */
    public final void clearCart() {
        // Clears the shared in-memory instance rather than replacing it, so references already
        // handed out see the reset.
        cartContext.clearData();

        final Context context = getContext();
        SharedPrefs.removeValue(context, MobileShopPrefKey.CART_CONTEXT);

        // The last-change date goes together with the cart, so no date remains for an empty cart.
        SharedPrefs.removeValue(context, MobileShopPrefKey.CART_LAST_CHANGE_DATE);
    }

}
