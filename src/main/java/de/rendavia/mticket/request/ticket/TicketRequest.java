package de.rendavia.mticket.request.ticket;

import android.content.Context;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.ticket.TicketRequestParams;
import de.rendavia.mticket.model.ticket.TicketMetaResult;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

import java.net.URL;

/**
 * Posts TicketRequestParams to a URL supplied by the caller, not one from the active backend, and
 * parses the reply as a TicketMetaResult.
 */
public class TicketRequest extends TickeosPostRequest
{
    public static final int DEFAULT_VALUE = 0;

    public TicketRequest( final Context context, final URL url, final TicketRequestParams ticketRequestParams )
    {
        super( context, url, GsonProvider.getGson().toJson( ticketRequestParams ) );
    }

    @Override
    protected TicketMetaResult parseResponse( final BaseHttpResponse response )
    {
        return GsonProvider.getGson().fromJson( response.getBody(), TicketMetaResult.class );
    }

    @Override
    protected boolean needsAuthentication()
    {
        return true;
    }
}
