/*
 * Rebuilds Resource objects from a Parcel through their Parcel constructor and makes typed arrays,
 * serving Resource.CREATOR.
 */
package de.rendavia.mticket.model.resource;

import android.os.Parcel;
import android.os.Parcelable;

class ResourceCreator implements Parcelable.Creator<Resource>
{
    @Override
    public Resource createFromParcel(Parcel source)
    {
        return new Resource(source);
    }

    @Override
    public Resource[] newArray(int size)
    {
        return new Resource[size];
    }
}
