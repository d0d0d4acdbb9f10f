/*
 * Rebuilds ExternalLinkLayout objects through its package-private parcel constructor and supplies
 * typed arrays of the requested size.
 */
package de.rendavia.mticket.model.linkexternal;

import android.os.Parcel;
import android.os.Parcelable;

class ExternalLinkLayoutCreator implements Parcelable.Creator {
    @Override
    public ExternalLinkLayout createFromParcel(Parcel in) {
        return new ExternalLinkLayout(in);
    }

    @Override
    public ExternalLinkLayout[] newArray(int size) {
        return new ExternalLinkLayout[size];
    }
}
