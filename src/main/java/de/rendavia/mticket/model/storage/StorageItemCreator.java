/*
 * Turns a Parcel into a StorageItem through the protected Parcel constructor and builds typed
 * arrays, serving StorageItem.CREATOR.
 */
package de.rendavia.mticket.model.storage;

import android.os.Parcel;
import android.os.Parcelable;

class StorageItemCreator implements Parcelable.Creator<StorageItem>
{
    @Override
    public StorageItem createFromParcel(Parcel source)
    {
        return new StorageItem(source);
    }

    @Override
    public StorageItem[] newArray(int size)
    {
        return new StorageItem[size];
    }

}
