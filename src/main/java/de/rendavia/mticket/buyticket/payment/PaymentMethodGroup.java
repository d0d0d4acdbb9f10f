/*
 * Parcelable group of payment methods under a label, filled through addMethod. getMethods returns
 * the internal list itself, so changes made through it show in the group.
 */
package de.rendavia.mticket.buyticket.payment;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.model.payment.Payment;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodGroup implements Parcelable {
    private String label = "";


    public void setLabel(String label) {
        if (this.label != null) {
            this.label = label;
        }
    }

    public String getLabel() {
        return label;
    }

    private List<Payment> methods = new ArrayList<>();

    public PaymentMethodGroup() {

    }

    public PaymentMethodGroup(String label) {
        this.setLabel(label);
    }

    public List<Payment> getMethods() {
        return this.methods;
    }

    public void addMethod(Payment method) {
        this.methods.add(method);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel layout is the label, then a marker byte (1 if the list follows, 0 if it is null),
     * then the list; the parcel constructor must read in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        if (this.methods == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.methods);
        }
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; marker 0 leaves methods null.
     */
    protected PaymentMethodGroup(Parcel in) {
        this.label = in.readString();
        if (in.readByte() == 1) {
            this.methods = new ArrayList<Payment>();
            in.readList(this.methods, Payment.class.getClassLoader());
        } else {
            this.methods = null;
        }
    }

    /**
     * Android reads this field by name to rebuild groups from a parcel; it delegates to
     * PaymentMethodGroupCreator.
     */
    public static final Creator<PaymentMethodGroup> CREATOR = new PaymentMethodGroupCreator();
}
