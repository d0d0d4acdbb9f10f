/*
 * Serves PaymentConfirmation.CREATOR: createFromParcel calls the PaymentConfirmation Parcel
 * constructor, and newArray allocates an empty array of the requested size.
 */
package de.rendavia.mticket.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

class PaymentMethodResponseCreator implements Parcelable.Creator<PaymentConfirmation> {
    @Override
    public PaymentConfirmation createFromParcel(Parcel in) {
        return new PaymentConfirmation(in);
    }

    @Override
    public PaymentConfirmation[] newArray(int size) {
        return new PaymentConfirmation[size];
    }
}
