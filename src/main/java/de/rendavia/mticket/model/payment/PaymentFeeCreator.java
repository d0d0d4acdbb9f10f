/*
 * Serves PaymentFee.CREATOR: it builds each PaymentFee through its Parcel constructor, and
 * newArray returns an array of nulls.
 */
package de.rendavia.mticket.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

class PaymentFeeCreator implements Parcelable.Creator<PaymentFee> {
    @Override
    public PaymentFee createFromParcel(Parcel in) {
        return new PaymentFee(in);
    }

    @Override
    public PaymentFee[] newArray(int size) {
        return new PaymentFee[size];
    }
}
