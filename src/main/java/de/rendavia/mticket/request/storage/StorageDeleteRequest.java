/*
 * Deletes one value from a named storage by sending an authenticated DELETE to a storage URL built
 * from the storage name and key, and parses the reply into a StorageResponse.
 */
package de.rendavia.mticket.request.storage;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.storage.StorageResponse;
import de.rendavia.mticket.request.AuthenticatedRequest;
import de.rendavia.mticket.request.BaseHttpResponse;

import java.net.HttpURLConnection;
import java.net.ProtocolException;

public class StorageDeleteRequest extends AuthenticatedRequest
{

    public StorageDeleteRequest( final Context context, final String storageName, final String key )
    {
        // The sub-path is storageName + "/values/" + key, so storage "prefs" and key "theme" give
        // "prefs/values/theme", which getStorageUrl resolves against the active backend.
        super( context, BackendRegistry.getActiveBackend().getStorageUrl( storageName + "/values/" + key ) );

        connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
    }

    @Override
    protected Object parseResponse( final BaseHttpResponse response )
    {
        return GsonProvider.getGson().fromJson( response.getBody(), StorageResponse.class );
    }

    @Override
    protected void configureConnection( final HttpURLConnection connection )
    {
        try {
            // A ProtocolException is only logged and the request is not aborted, so it goes ahead
            // with whatever method the connection already had.
            connection.setRequestMethod( HttpMethod.DELETE.value );
        } catch( final ProtocolException e ) {
            LogCat.e( "StorageDeleteRequest", e.getMessage() );
        }
    }

    @Override
    protected boolean needsAuthentication()
    {
        return true;
    }
}
