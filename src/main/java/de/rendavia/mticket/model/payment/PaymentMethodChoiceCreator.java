/*
 * Serves PaymentStatus.CREATOR: createFromParcel calls the PaymentStatus Parcel constructor, and
 * newArray allocates an empty array of the requested size.
 */
package de.rendavia.mticket.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

class PaymentMethodChoiceCreator implements Parcelable.Creator<PaymentStatus> {
    @Override
    public PaymentStatus createFromParcel(Parcel in) {
        return new PaymentStatus(in);
    }

    @Override
    public PaymentStatus[] newArray(int size) {
        return new PaymentStatus[size];
    }
}
