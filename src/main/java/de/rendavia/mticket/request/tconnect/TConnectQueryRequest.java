/*
 * Posts T-Connect auth parameters, serialized with the shared Gson, to the active backend's
 * T-Connect query URL and parses the reply into a TConnectAuthResponse.
 */
package de.rendavia.mticket.request.tconnect;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.tconnect.TConnectAuthParams;
import de.rendavia.mticket.model.tconnect.TConnectAuthResponse;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

/**
 * Request for getting T-Connect Auth results
 */
public class TConnectQueryRequest extends TickeosPostRequest {
    /**
     * Constructor.
     *
     * @param context application context
     */
    public TConnectQueryRequest( final Context context, final TConnectAuthParams params )
    {
        super( context, BackendRegistry.getActiveBackend().getTConnectQueryUrl(), GsonProvider.getGson().toJson( params ) );
    }

    @Override
    protected TConnectAuthResponse parseResponse( final BaseHttpResponse response )
    {
        return GsonProvider.getGson().fromJson( response.getBody(), TConnectAuthResponse.class );
    }

    /**
     * Unlike the JSON, status and submit requests, this request reports that no authentication is
     * needed.
     */
    @Override
    protected boolean needsAuthentication()
    {
        return false;
    }
}
