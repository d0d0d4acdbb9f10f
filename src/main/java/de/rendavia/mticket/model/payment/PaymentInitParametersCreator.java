/*
 * Serves PaymentOrder.CREATOR: createFromParcel calls the PaymentOrder Parcel constructor, and
 * newArray allocates an empty array of the requested size.
 */
package de.rendavia.mticket.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

class PaymentInitParametersCreator implements Parcelable.Creator<PaymentOrder> {
    @Override
    public PaymentOrder createFromParcel(Parcel in) {
        return new PaymentOrder(in);
    }

    @Override
    public PaymentOrder[] newArray(int size) {
        return new PaymentOrder[size];
    }
}
