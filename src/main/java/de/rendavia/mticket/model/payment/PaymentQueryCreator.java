/*
 * Serves PaymentBody.CREATOR: createFromParcel calls the PaymentBody Parcel constructor, and
 * newArray allocates an empty array of the requested size.
 */
package de.rendavia.mticket.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

class PaymentQueryCreator implements Parcelable.Creator<PaymentBody> {
    @Override
    public PaymentBody createFromParcel(Parcel in) {
        return new PaymentBody(in);
    }

    @Override
    public PaymentBody[] newArray(int size) {
        return new PaymentBody[size];
    }
}
