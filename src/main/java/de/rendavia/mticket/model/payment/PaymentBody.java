/*
 * Carries an id and a query string as a Parcelable. writeToParcel and the Parcel constructor move
 * the two strings in the same order, id first.
 */
package de.rendavia.mticket.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.model.ModelBase;

public class PaymentBody extends ModelBase implements Parcelable {

    private String id;
    private String query;

    public PaymentBody() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(query);
    }

    public static final Parcelable.Creator<PaymentBody> CREATOR = new PaymentQueryCreator();

    /**
     * Stores both arguments as given; null values are kept and parcel as null strings.
     */
    public PaymentBody(String pID, String pQuery) {
        this.id = pID;
        this.query = pQuery;
    }

    public PaymentBody(Parcel in) {
        id = in.readString();
        query = in.readString();
    }
}
