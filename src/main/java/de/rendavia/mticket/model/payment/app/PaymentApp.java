/*
 * Payment app offer that keeps its type and its configuration as a JsonObject and travels between
 * Android components as a Parcelable. The JSON goes into the parcel in its text form and is parsed
 * back on reading. After a round trip the JsonObject is therefore a new object with the same
 * content.
 */
package de.rendavia.mticket.model.payment.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A payment app a cart price answer offers (type "google_pay", ...), with its configuration kept
 * as the JSON object it came in (PaymentAppAdapter). PaymentAppData is kept the same way.
 */
public class PaymentApp implements Parcelable {

    public static final Parcelable.Creator<PaymentApp> CREATOR = new Parcelable.Creator<PaymentApp>() {
        @Override
        public PaymentApp createFromParcel(Parcel in) {
            return new PaymentApp(in);
        }

        @Override
        public PaymentApp[] newArray(int size) {
            return new PaymentApp[size];
        }
    };

    /**
     * Package-private so that PaymentAppData can return it; this class has no getter for it.
     */
    final String type;
    private final JsonObject json;

    public PaymentApp(String type, JsonObject json) {
        this.type = type;
        this.json = json;
    }

    protected PaymentApp(Parcel in) {
        type = in.readString();
        // getAsJsonObject requires the text to be a JSON object, which writeToParcel produces from
        // json.toString().
        json = JsonParser.parseString(in.readString()).getAsJsonObject();
    }

    public JsonObject getJson() {
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        // Written after the type, the same order in which the Parcel constructor reads.
        dest.writeString(json.toString());
    }
}
