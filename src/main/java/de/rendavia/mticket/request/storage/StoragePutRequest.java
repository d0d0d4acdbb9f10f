/*
 * Writes storage data with an authenticated PUT that carries a JSON body. The body is either a
 * whole StoragePutRequestBody sent to the base storage URL or a single StorageItemPutRequestBody
 * sent to the storageName/keys/key sub-path. Both constructors serialize their payload with the
 * shared Gson and pass it to setBody, which sets the content headers and keeps the JSON as
 * requestBody. configureConnection then switches the method to PUT and enables output so that the
 * body can be written.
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

public class StoragePutRequest extends AuthenticatedRequest {

    public StoragePutRequest( final Context context, final StoragePutRequestBody storageRequestPayload )
    {
        super( context, BackendRegistry.getActiveBackend().getStorageUrl( null ));

        setBody(GsonProvider.getGson().toJson( storageRequestPayload ));
    }

    public StoragePutRequest( final Context context, final StorageItemPutRequestBody content, final String storageName, final String key )
    {
        // For a single item the sub-path is storageName + "/keys/" + key, for example
        // "prefs/keys/theme", whereas deletion uses "/values/".
        super( context, BackendRegistry.getActiveBackend().getStorageUrl( storageName + "/keys/" + key ) );

        setBody( GsonProvider.getGson().toJson( content ) );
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
            connection.setRequestMethod( HttpMethod.PUT.value );
            connection.setDoOutput( true );
        } catch( final ProtocolException e ) {
            LogCat.e( "StoragePutRequest", e.getMessage() );
        }
    }

    private void setBody( final String body )
    {
        connection.setRequestProperty( "Content-Type", "application/json; charset=utf-8" );
        // Content-Length counts bytes, not characters: {"a":"ü"} has 9 characters but 10 bytes in
        // UTF-8, which is Android's default charset for getBytes().
        connection.setRequestProperty( "Content-Length", String.valueOf( body.getBytes().length ) );

        this.requestBody = body;
    }

    @Override
    protected boolean needsAuthentication()
    {
        return true;
    }

}
