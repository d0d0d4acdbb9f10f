/*
 * Payment app data from a buy answer that reuses PaymentApp's fields and parcel layout and only
 * adds a public getType.
 */
package de.rendavia.mticket.model.payment.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

/**
 * Data a buy answer hands to a payment app (type "mobile_pay", "google_pay", ...). The app's own
 * part of it is kept as the JSON object it came in (PaymentAppDataAdapter).
 */
public class PaymentAppData extends PaymentApp {

    /**
     * Has its own CREATOR so that unparcelling yields a PaymentAppData instead of a plain
     * PaymentApp.
     */
    public static final Parcelable.Creator<PaymentAppData> CREATOR = new Parcelable.Creator<PaymentAppData>() {
        @Override
        public PaymentAppData createFromParcel(Parcel in) {
            return new PaymentAppData(in);
        }

        @Override
        public PaymentAppData[] newArray(int size) {
            return new PaymentAppData[size];
        }
    };

    public PaymentAppData(String type, JsonObject json) {
        super(type, json);
    }

    /**
     * Reads exactly what PaymentApp.writeToParcel wrote: the type first, then the JSON text.
     */
    protected PaymentAppData(Parcel in) {
        super(in);
    }

    public String getType() {
        return type;
    }
}
