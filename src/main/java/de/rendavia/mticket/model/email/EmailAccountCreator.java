/*
 * Rebuilds EmailAccount objects through the parcel constructor and supplies typed arrays of the
 * requested size, serving as its CREATOR.
 */
package de.rendavia.mticket.model.email;

import android.os.Parcel;
import android.os.Parcelable;

class EmailAccountCreator implements Parcelable.Creator {
    @Override
    public EmailAccount createFromParcel(Parcel in) {
        return new EmailAccount(in);
    }

    @Override
    public EmailAccount[] newArray(int size) {
        return new EmailAccount[size];
    }
}
