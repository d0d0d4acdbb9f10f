/*
 * Rebuilds ErrorDetails objects through the parcel constructor and supplies typed arrays of the
 * requested size, serving as its CREATOR.
 */
package de.rendavia.mticket.model.error;

import android.os.Parcel;
import android.os.Parcelable;

class ErrorDetailsCreator implements Parcelable.Creator {
    @Override
    public ErrorDetails createFromParcel(Parcel in) {
        return new ErrorDetails(in);
    }

    @Override
    public ErrorDetails[] newArray(int size) {
        return new ErrorDetails[size];
    }
}
