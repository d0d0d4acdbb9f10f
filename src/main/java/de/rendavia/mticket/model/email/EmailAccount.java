/*
 * Holds a single username so it can travel between Android components as a Parcelable or be turned
 * into JSON. The parcel constructor reads exactly the one string that writeToParcel writes, so
 * both must change together.
 */
package de.rendavia.mticket.model.email;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.common.GsonProvider;

public class EmailAccount implements Parcelable {

    public static final Parcelable.Creator<EmailAccount> CREATOR = new EmailAccountCreator();

    private String username;

    // ===========================================================================
    // region Own methods
    // ===========================================================================

    public EmailAccount() {

    }

    public EmailAccount(String username) {
        this.username = username;
    }

    /**
     * Serializes through the shared Gson instance from GsonProvider, so that instance's
     * configuration decides the output.
     */
    public String toJson() {
        return GsonProvider.getGson().toJson(this);
    }

    // endregion

    // ===========================================================================
    // region Parcelable implementation
    // ===========================================================================

    public EmailAccount(Parcel in) {
        this.username = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.username);
    }

    // endregion
}
