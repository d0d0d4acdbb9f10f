/*
 * Holds the target url and content type of a payment method's HTML form and passes them between
 * components as a Parcelable. There are no setters, so only the Parcel constructor or reflective
 * reading sets the fields.
 */
package de.rendavia.mticket.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * HTML form of a payment method: the values of the payment fields are posted to url, encoded as
 * content_type.
 */
public class PaymentForm implements Parcelable {

    public static final Parcelable.Creator<PaymentForm> CREATOR = new Parcelable.Creator<PaymentForm>() {
        @Override
        public PaymentForm createFromParcel(Parcel in) {
            return new PaymentForm(in);
        }

        @Override
        public PaymentForm[] newArray(int size) {
            return new PaymentForm[size];
        }
    };

    private String url;
    private String content_type;

    public PaymentForm() {
    }

    /**
     * Reads in the order writeToParcel writes, url then content_type; changing one order without
     * the other swaps the two values.
     */
    protected PaymentForm(Parcel in) {
        url = in.readString();
        content_type = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public String getContentType() {
        return content_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(content_type);
    }
}
