/*
 * Serves PaymentResponse.CREATOR: createFromParcel calls the PaymentResponse Parcel constructor,
 * and newArray allocates an empty array of the requested size.
 */
package de.rendavia.mticket.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

class PaymentMethodsResponseCreator implements Parcelable.Creator<PaymentResponse> {
    @Override
    public PaymentResponse createFromParcel(Parcel in) {
        return new PaymentResponse(in);
    }

    @Override
    public PaymentResponse[] newArray(int size) {
        return new PaymentResponse[size];
    }
}
