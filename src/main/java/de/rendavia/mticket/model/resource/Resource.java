/*
 * Holds one downloadable item's identifier, hash, MIME type, size and URL on top of BaseLocation,
 * and carries these fields across Android Parcels. writeToParcel and the Parcel constructor must
 * handle the five fields in the same order. ResourceCreator sends unparcelling back into that
 * constructor.
 */
package de.rendavia.mticket.model.resource;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.model.BaseLocation;

public class Resource extends BaseLocation implements Parcelable
{

    private String identifier;
    private String hash;
    private String mime_type;
    private int size;
    private String url;

    /**
     * Leaves every field null and size at 0.
     */
    public Resource()
    {
    }

    public int getSize()
    {
        return size;
    }

    public String getHash()
    {
        return hash;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public String getMimeType()
    {
        return mime_type;
    }

    public String getUrl()
    {
        return url;
    }

    @Override
    public String toString()
    {
        return "Resource{" +
                "identifier='" + identifier + '\'' +
                ", hash='" + hash + '\'' +
                ", mime_type='" + mime_type + '\'' +
                ", size=" + size +
                ", url='" + url + '\'' +
                "} " + super.toString();
    }

    /**
     * Android looks up this field by its exact name when it rebuilds a Resource from a Parcel.
     */
    public static final Parcelable.Creator<Resource> CREATOR = new ResourceCreator();

    @Override
    public int describeContents()
    {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Fields are written as identifier, hash, mime_type, size, url, and the Parcel constructor
        // reads them in this same order. Reordering one side without the other shifts every later
        // field.
        dest.writeString(this.identifier);
        dest.writeString(this.hash);
        dest.writeString(this.mime_type);
        dest.writeInt(this.size);
        dest.writeString(this.url);
    }

    public Resource(String identifier, String hash, String mime_type, int size, String url)
    {
        this.identifier = identifier;
        this.hash = hash;
        this.mime_type = mime_type;
        this.size = size;
        this.url = url;
    }

    public Resource(Parcel in)
    {
        this.identifier = in.readString();
        this.hash = in.readString();
        this.mime_type = in.readString();
        this.size = in.readInt();
        this.url = in.readString();
    }
}
