/*
 * Reads storage data from the backend with an authenticated GET on the storage URL and parses the
 * reply into a StorageResponse.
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

public class StorageGetRequest extends AuthenticatedRequest
{

    public StorageGetRequest( final Context context )
    {
        // This is the same getStorageUrl(null) address that the bulk constructor of
        // StoragePutRequest writes to.
        super( context, BackendRegistry.getActiveBackend().getStorageUrl( null ) );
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
            // If setting the method throws a ProtocolException, the error is only logged and the
            // request is not aborted.
            connection.setRequestMethod( HttpMethod.GET.value );
        } catch( final ProtocolException e ) {
            LogCat.e( "StorageGetRequest", e.getMessage() );
        }
    }

    @Override
    protected boolean needsAuthentication()
    {
        return true;
    }
}
