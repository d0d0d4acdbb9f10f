/*
 * Serves Payment.CREATOR: it builds each Payment through its Parcel constructor, and newArray
 * returns an array of nulls.
 */
package de.rendavia.mticket.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

class PaymentMethodCreator implements Parcelable.Creator<Payment> {
    @Override
    public Payment createFromParcel(Parcel in) {
        return new Payment(in);
    }

    @Override
    public Payment[] newArray(int size) {
        return new Payment[size];
    }
}
