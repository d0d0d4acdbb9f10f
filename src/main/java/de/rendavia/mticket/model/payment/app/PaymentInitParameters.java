/*
 * String-to-string map that can also travel through a Parcel. Being a HashMap, it is filled and
 * read like any map, and its Parcelable support writes and reads the whole map at once.
 */
package de.rendavia.mticket.model.payment.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Parameters a payment method gives the payment app it is made with (name to value).
 */
public class PaymentInitParameters extends HashMap<String, String> implements Parcelable {

    public static final Parcelable.Creator<PaymentInitParameters> CREATOR = new Parcelable.Creator<PaymentInitParameters>() {
        @Override
        public PaymentInitParameters createFromParcel(Parcel in) {
            return new PaymentInitParameters(in);
        }

        @Override
        public PaymentInitParameters[] newArray(int size) {
            return new PaymentInitParameters[size];
        }
    };

    public PaymentInitParameters() {
    }

    protected PaymentInitParameters(Parcel in) {
        // Fills this new map with the entries writeMap stored, using the String class loader for
        // them.
        in.readMap(this, String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes every entry of this map; the Parcel constructor reads them back into a new
        // instance.
        dest.writeMap(this);
    }
}
