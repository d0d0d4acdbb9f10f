/*
 * Feeds a Parcel into Storage's protected Parcel constructor and makes typed arrays for
 * Storage.CREATOR.
 */
package de.rendavia.mticket.model.storage;

import android.os.Parcel;
import android.os.Parcelable;

class StorageCreator implements Parcelable.Creator<Storage>
{
    @Override
    public Storage createFromParcel(Parcel source)
    {
        return new Storage(source);
    }

    @Override
    public Storage[] newArray(int size)
    {
        return new Storage[size];
    }
}
