/*
 * Holds one key-value entry with an optional update timestamp, mapped to the JSON names key, value
 * and updated_at. It moves through Android Parcels and Java serialization. All three fields go
 * into a Parcel in the order key, value, updatedAt, which the Parcel constructor reads back.
 * Equality and hashing compare all three, the timestamp included.
 */
package de.rendavia.mticket.model.storage;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class StorageItem implements Parcelable, Serializable
{
    /**
     * Identifies the class version for Java serialization, which stores only key and value.
     */
    private static final long serialVersionUID = -6257876947705678353L;
    @Expose
    @SerializedName("key")
    private String key;
    @Expose
    @SerializedName("value")
    private String value;
    @Expose
    @SerializedName("updated_at")
    private transient  String updatedAt;

    public StorageItem()
    {

    }

    /**
     * Leaves updatedAt null.
     */
    public StorageItem(final String key, final String value)
    {
        this.key = key;
        this.value = value;
    }

    public StorageItem(String key, String value, String updatedAt)
    {
        this.key = key;
        this.value = value;
        this.updatedAt = updatedAt;
    }

    protected StorageItem(Parcel in)
    {
        this.key = in.readString();
        this.value = in.readString();
        this.updatedAt = in.readString();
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
        StorageItem that = (StorageItem) o;
        // An item {a, 1, t1} differs from {a, 1, t2}, so two reads of the same key and value taken
        // at different times are unequal.
        return Objects.equals(key, that.key) &&
                Objects.equals(value, that.value) &&
                Objects.equals(updatedAt, that.updatedAt);
    }

    public String getKey()
    {
        return this.key;
    }

    public String getUpdatedAt()
    {
        return updatedAt;
    }

    public String getValue()
    {
        return this.value;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(key, value, updatedAt);
    }

    public void setKey(final String key)
    {
        this.key = key;
    }

    public void setUpdatedAt(final String updatedAt)
    {
        this.updatedAt = updatedAt;
    }

    public void setValue(final String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return "StorageValue{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }

    public static final Parcelable.Creator<StorageItem> CREATOR = new StorageItemCreator();

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // A null timestamp is written as a null string and read back as null by the Parcel
        // constructor.
        dest.writeString(this.key);
        dest.writeString(this.value);
        dest.writeString(this.updatedAt);
    }
}
