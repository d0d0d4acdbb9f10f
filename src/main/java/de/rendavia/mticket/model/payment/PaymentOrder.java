/*
 * Holds an order id plus payment-method and browser parameters as string maps, and parcels them id
 * first, then the two maps. getDoneUri reads the "done_url" entry of the payment-method map and
 * turns it into a Uri. The Parcel constructor creates fresh HashMaps before reading, so both maps
 * are non-null afterward.
 */
package de.rendavia.mticket.model.payment;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.model.ModelBase;

import java.util.HashMap;
import java.util.Map;

public class PaymentOrder extends ModelBase implements Parcelable {

    private String id;
    private Map<String, String> payment_method;
    private Map<String, String> browser_parameters;

    public PaymentOrder() {
    }

    /**
     * Returns null when the map is absent or has no "done_url" key; otherwise the stored string is
     * passed to Uri.parse as given.
     */
    public Uri getDoneUri() {
        if (payment_method == null) {
            return null;
        }

        String url = payment_method.get("done_url");

        if (url == null) {
            return null;
        }

        return Uri.parse(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeMap(payment_method);
        dest.writeMap(browser_parameters);
    }

    public static final Parcelable.Creator<PaymentOrder> CREATOR =
            new PaymentInitParametersCreator();

    public PaymentOrder(String pID, Map<String, String> pPaymentMethod, Map<String, String> pBrowserParameter) {
        this.id = pID;
        this.payment_method = pPaymentMethod;
        this.browser_parameters = pBrowserParameter;
    }

    public PaymentOrder(Parcel in) {
        id = in.readString();

        payment_method = new HashMap<String, String>();
        in.readMap(payment_method, PaymentOrder.class.getClassLoader());

        browser_parameters = new HashMap<String, String>();
        in.readMap(browser_parameters, PaymentOrder.class.getClassLoader());
    }
}
