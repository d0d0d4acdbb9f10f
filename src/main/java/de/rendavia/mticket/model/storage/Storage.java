/*
 * Models a named storage holding a list of StorageItem key-value entries, mapped from the JSON
 * keys name and values. It can move through both Android Parcels and Java serialization.
 * StorageCreator sends unparcelling to the Parcel constructor, which reads the name and then the
 * list in the order writeToParcel wrote them. Equality and hashing cover both fields.
 */
package de.rendavia.mticket.model.storage;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Storage implements Parcelable, Serializable
{
    /**
     * Fixed so that Java deserialization accepts streams written by any build whose class shape
     * stays compatible.
     */
    private static final long serialVersionUID = -3231868767374487811L;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("values")
    private List<StorageItem> storageItems = null;

    public Storage()
    {

    }

    public Storage(final String name, final List<StorageItem> storageItems)
    {
        this.name = name;
        this.storageItems = storageItems;
    }

    protected Storage(Parcel in)
    {
        this.name = in.readString();
        // readList fills an existing list, so one has to be there first
        this.storageItems = new ArrayList<>();
        // Each element is rebuilt with StorageItem's class loader, which the Parcel needs in order
        // to find StorageItem.CREATOR.
        in.readList(this.storageItems, StorageItem.class.getClassLoader());
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        Storage storage = (Storage) o;
        // Lists compare element by element in order, so the same items in a different order are
        // not equal. The getClass check keeps subclass instances from matching.
        return Objects.equals(name, storage.name) &&
                Objects.equals(storageItems, storage.storageItems);
    }

    public String getName()
    {
        return name;
    }

    public List<StorageItem> getStorageItems()
    {
        return storageItems;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(name, storageItems);
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public void setStorageItems(final List<StorageItem> storageItems)
    {
        this.storageItems = storageItems;
    }

    @Override
    public String toString()
    {
        return "Storage{" +
                "name='" + name + '\'' +
                ", storageItems=" + storageItems +
                '}';
    }

    public static final Parcelable.Creator<Storage> CREATOR = new StorageCreator();

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.name);
        dest.writeList(this.storageItems);
    }
}
