/*
 * Submits T-Connect parameters, serialized with the shared Gson, in an authenticated POST to the
 * active backend's submit URL and parses the reply into a TConnectSubmitResponse.
 */
package de.rendavia.mticket.request.tconnect;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.tconnect.TConnectSubmitParams;
import de.rendavia.mticket.model.tconnect.TConnectSubmitResponse;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

/*
 * Request for submitting T-Connect parameters
 */
public class TConnectSubmitRequest extends TickeosPostRequest
{
    /**
     * Constructor.
     *
     * @param context application context
     */
    public TConnectSubmitRequest( final Context context, final TConnectSubmitParams params )
    {
        super( context, BackendRegistry.getActiveBackend().getTConnectSubmitUrl(), GsonProvider.getGson().toJson( params ) );
    }

    @Override
    protected TConnectSubmitResponse parseResponse( final BaseHttpResponse response )
    {
        final int statusCode = response.getStatus().getStatusCode();

        // The body is parsed the same way whatever the status code, so an error reply is also
        // mapped onto TConnectSubmitResponse fields, and Gson returns null for a null body.
        return GsonProvider.getGson().fromJson( response.getBody(), TConnectSubmitResponse.class );
    }

    @Override
    protected boolean needsAuthentication()
    {
        return true;
    }
}
