/*
 * Creator behind PaymentMethodGroup.CREATOR: it rebuilds a group through the parcel constructor
 * and allocates typed arrays of groups.
 */
package de.rendavia.mticket.buyticket.payment;

import android.os.Parcel;
import android.os.Parcelable;

class PaymentMethodGroupCreator implements Parcelable.Creator<PaymentMethodGroup> {
    @Override
    public PaymentMethodGroup createFromParcel(Parcel source) {
        return new PaymentMethodGroup(source);
    }

    @Override
    public PaymentMethodGroup[] newArray(int size) {
        return new PaymentMethodGroup[size];
    }
}
