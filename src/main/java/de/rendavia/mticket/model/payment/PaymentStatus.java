/*
 * Pairs a selected Payment with the list of offered methods. It parcels the selected method first
 * and the list second, matching the order the Parcel constructor reads. setMethod replaces the
 * selection after creation.
 */
package de.rendavia.mticket.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PaymentStatus implements PaymentMethodsProvider {

    private Payment method;
    private List<Payment> methods;

    public PaymentStatus() {
    }

    public Payment getMethod() {
        return method;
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
        dest.writeParcelable(method, flags);
        dest.writeList(methods);
    }

    public static final Parcelable.Creator<PaymentStatus> CREATOR = new PaymentMethodChoiceCreator();

    /**
     * methods is non-null after reading, since a new list is created before it is filled.
     */
    public PaymentStatus(Parcel in) {
        this.method = in.readParcelable(Payment.class.getClassLoader());
        this.methods = new ArrayList<Payment>();
        in.readList(this.methods, Payment.class.getClassLoader());
    }

    public void setMethod(Payment method) {
        this.method = method;
    }
}
