/*
 * Wraps a list of Payment methods behind PaymentMethodsProvider and parcels it as a single list.
 * The Parcel constructor creates a new list before filling it, so getMethods is non-null for any
 * instance read from a Parcel.
 */
package de.rendavia.mticket.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodList implements PaymentMethodsProvider {

    private List<Payment> methods;

    public PaymentMethodList() {
    }

    @Override
    public List<Payment> getMethods() {
        return methods;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(methods);
    }

    public static final Parcelable.Creator<PaymentMethodList> CREATOR = new PaymentMethodListResponseCreator();

    public PaymentMethodList(Parcel in) {
        this.methods = new ArrayList<Payment>();
        in.readList(this.methods, Payment.class.getClassLoader());
    }
}
