/*
 * Carries a public and a technical error message across Android Parcels, with EMPTY as the null
 * object that getters return when a result has no error. writeToParcel writes the public message
 * first, then the technical one, and the Parcel constructor must read them back in that same
 * order. ErrorInfoCreator rebuilds instances through that package-private constructor.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class ErrorInfo implements Parcelable, NullAware {

    public static final ErrorInfo EMPTY = new EmptyErrorInfo();

    private String technicalMessage;

    private String publicMessage;

    public ErrorInfo() {
    }

    public final String getPublicMessage() {
        return this.publicMessage;
    }

    public boolean isReal() {
        return true;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeString(this.publicMessage);
        paramParcel.writeString(this.technicalMessage);
    }

    public static final Creator<ErrorInfo> CREATOR = new ErrorInfoCreator();

    ErrorInfo(Parcel parcel) {
        this.publicMessage = parcel.readString();
        this.technicalMessage = parcel.readString();
    }
}
