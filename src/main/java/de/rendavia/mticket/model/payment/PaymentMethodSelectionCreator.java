/*
 * Serves PaymentDetail.CREATOR: createFromParcel calls the PaymentDetail Parcel constructor, and
 * newArray allocates an empty array of the requested size.
 */
package de.rendavia.mticket.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

class PaymentMethodSelectionCreator implements Parcelable.Creator<PaymentDetail> {
    @Override
    public PaymentDetail createFromParcel(Parcel in) {
        return new PaymentDetail(in);
    }

    @Override
    public PaymentDetail[] newArray(int size) {
        return new PaymentDetail[size];
    }
}
