/*
 * Wraps a list of Storage objects as the JSON payload {"storages": [...]} for the bulk storage
 * put, with lookup by storage name and equality based on the list's contents.
 */
package de.rendavia.mticket.request.storage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import de.rendavia.mticket.model.storage.Storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StoragePutRequestBody
{
    /**
     * The list of items[] to be stored.
     */
    @Expose
    @SerializedName( value = "storages" )
    private List<Storage> storages = new ArrayList<>();

    public StoragePutRequestBody( final Storage item )
    {
        storages.add( item );
    }

    public StoragePutRequestBody( final List<Storage> items )
    {
        // A null list leaves the initial empty ArrayList in place. A non-null list is kept as the
        // same instance, so later setStorage calls add to the caller's list.
        if (items != null) {
            storages = items;
        }
    }

    @Override
    public boolean equals( final Object o )
    {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;
        final StoragePutRequestBody that = (StoragePutRequestBody) o;
        return Objects.equals( storages, that.storages );
    }

    public Storage getStorage(final String storageName)
    {
        // A linear scan returns the first Storage whose name equals storageName, or null when none
        // matches; with duplicate names the earlier entry wins.
        for (final Storage storage : storages) {
            if (storage.getName().equals(storageName)) {
                return storage;
            }
        }

        return null;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash( storages );
    }

    public void setStorage( final Storage item )
    {
        storages.add( item );
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder( "StoragePutRequestBody{" );
        sb.append( "item=" )
                .append( storages );
        sb.append( '}' );
        return sb.toString();
    }
}
