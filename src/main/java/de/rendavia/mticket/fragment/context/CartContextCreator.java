/*
 * Parcelable creator for CartContext that rebuilds an instance through its Parcel constructor and
 * allocates typed arrays.
 */
package de.rendavia.mticket.fragment.context;

import android.os.Parcel;
import android.os.Parcelable;

class CartContextCreator implements Parcelable.Creator<CartContext> {
    @Override
    public CartContext createFromParcel(Parcel in) {
        return new CartContext(in);
    }

    @Override
    public CartContext[] newArray(int size) {
        return new CartContext[size];
    }
}
