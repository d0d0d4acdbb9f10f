package de.rendavia.mticket.model.payment.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Data a buy answer hands to a payment app (type "mobile_pay", "google_pay", ...). The app's own
 * part of it is kept as the JSON object it came in (PaymentAppDataAdapter).
 */
public class PaymentAppData implements Parcelable {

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

    private final String type;
    private final JsonObject json;

    public PaymentAppData(String type, JsonObject json) {
        this.type = type;
        this.json = json;
    }

    protected PaymentAppData(Parcel in) {
        type = in.readString();
        json = JsonParser.parseString(in.readString()).getAsJsonObject();
    }

    public String getType() {
        return type;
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
        dest.writeString(json.toString());
    }
}
