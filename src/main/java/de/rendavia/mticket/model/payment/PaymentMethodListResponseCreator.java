/*
 * Serves PaymentMethodList.CREATOR: createFromParcel calls the PaymentMethodList Parcel
 * constructor, and newArray allocates an empty array of the requested size.
 */
package de.rendavia.mticket.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

class PaymentMethodListResponseCreator implements Parcelable.Creator<PaymentMethodList> {
    @Override
    public PaymentMethodList createFromParcel(Parcel in) {
        return new PaymentMethodList(in);
    }

    @Override
    public PaymentMethodList[] newArray(int size) {
        return new PaymentMethodList[size];
    }
}
