/*
 * Keeps the three arguments of an activity result as fixed values and makes them Parcelable, so
 * the result can be saved in a Bundle and delivered later. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, or a restored result gets mixed-up codes.
 */
package de.rendavia.mticket;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An activity result kept for later replay (see BaseFragment.deferActivityResult).
 */
public class DeferredActivityResult implements Parcelable {

    public static final Creator<DeferredActivityResult> CREATOR = new Creator<DeferredActivityResult>() {
        @Override
        public DeferredActivityResult createFromParcel(Parcel in) {
            return new DeferredActivityResult(in);
        }

        @Override
        public DeferredActivityResult[] newArray(int size) {
            return new DeferredActivityResult[size];
        }
    };

    private final int requestCode;
    private final int resultCode;
    private final Intent data;

    public DeferredActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    /**
     * Reads in the order writeToParcel writes: request code, then result code, then the intent,
     * which comes back null if null was written.
     */
    protected DeferredActivityResult(Parcel in) {
        requestCode = in.readInt();
        resultCode = in.readInt();
        data = in.readParcelable(Intent.class.getClassLoader());
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestCode);
        dest.writeInt(resultCode);
        // The write flags are passed on to the intent unchanged.
        dest.writeParcelable(data, flags);
    }
}
