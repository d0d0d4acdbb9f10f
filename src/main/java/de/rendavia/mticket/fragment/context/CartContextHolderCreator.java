/*
 * Parcelable creator for CartContextHolder that restores a holder through the protected Parcel
 * constructor, which reads back the saved CartContext.
 */
package de.rendavia.mticket.fragment.context;

import android.os.Parcel;
import android.os.Parcelable;

class CartContextHolderCreator implements Parcelable.Creator<CartContextHolder> {
    @Override
    public CartContextHolder createFromParcel(Parcel in) {
        return new CartContextHolder(in);
    }

    @Override
    public CartContextHolder[] newArray(int size) {
        return new CartContextHolder[size];
    }
}
