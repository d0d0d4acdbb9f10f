package de.rendavia.mticket.fragment.context;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Non-persistent, {@link Parcelable} holder of a {@link CartContext}.
 * The current {@link CartContext} is saved as part of this object.
 */
public class CartContextHolder implements Parcelable, CartContextProvider {
    /**
     * The {@link CartContext} to save.
     */
    private CartContext cartContext;

    public CartContextHolder() {
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    /**
     * Sets the saved {@link CartContext}.
     *
     * @param cartContext the saved {@link CartContext}
     */
    public void setCartContext(CartContext cartContext) {
        this.cartContext = cartContext;
    }

    // region CartContextProvider

    @Override
    public CartContext getCartContext() {
        if (cartContext == null) {
            cartContext = new CartContext();
        }
        return cartContext;
    }

    // endregion

    // region Parcelable

    public static final Creator<CartContextHolder> CREATOR = new CartContextHolderCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores the class name together with the data, and allows a null cartContext.
        dest.writeValue(cartContext);
    }

    protected CartContextHolder(Parcel in) {
        // readValue needs this class loader to resolve CartContext by name. A stored null stays
        // null until getCartContext creates an empty one.
        cartContext = (CartContext) in.readValue(CartContext.class.getClassLoader());
    }

    // endregion
}
