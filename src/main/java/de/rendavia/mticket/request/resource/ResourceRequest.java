/*
 * Fetches the backend resource description by posting an empty JSON object to the active backend's
 * resource URL and parsing the reply into a ResourceResponse.
 */
package de.rendavia.mticket.request.resource;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.resource.ResourceResponse;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

/**
 * Request for the backend resources
 */
public class ResourceRequest extends TickeosPostRequest
{
    /**
     * Constructor.
     *
     * @param context application context
     */
    public ResourceRequest( final Context context )
    {
        // The endpoint takes no parameters, so the body is the literal empty JSON object "{}".
        super( context, BackendRegistry.getActiveBackend().getResourceUrl(), "{}" );
    }

    @Override
    protected ResourceResponse parseResponse( final BaseHttpResponse response )
    {
        return GsonProvider.getGson().fromJson( response.getBody(), ResourceResponse.class );
    }

    @Override
    protected boolean needsAuthentication()
    {
        // do not apply authentication!
        return false;
    }
}
