/*
 * Rebuilds ErrorAction objects through the parcel constructor and supplies typed arrays of the
 * requested size, serving as its CREATOR.
 */
package de.rendavia.mticket.model.error;

import android.os.Parcel;
import android.os.Parcelable;

class ErrorActionCreator implements Parcelable.Creator {
    @Override
    public ErrorAction createFromParcel(Parcel in) {
        return new ErrorAction(in);
    }

    @Override
    public ErrorAction[] newArray(int size) {
        return new ErrorAction[size];
    }
}
