/*
 * Fetches the tickets of a shop by posting TicketsByShopParams as JSON to the active backend's
 * tickets-by-shop URL, stores the returned tickets through TicketStorageHelper and returns them as
 * a list. create builds the body and URL and calls the private constructor, which also records the
 * session's auth type at that moment. If regular authentication throws and the params allow
 * anonymous access, anonymous authentication is used instead. parseResponse compares the recorded
 * auth type with the current one and discards the reply when they differ, so tickets fetched under
 * one login are not stored after a switch to another.
 */
package de.rendavia.mticket.request.ticket;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.exception.MobileShopException;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.model.ticketlist.TicketsByShopParams;
import de.rendavia.mticket.peer.ticket.TicketStorageHelper;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The tickets by shop.
 */
public class TicketsByShopRequest extends TickeosPostRequest
{
    /**
     * Kept after serialization only to decide the anonymous fallback in applyAuthentication.
     */
    private TicketsByShopParams filter;

    /**
     * Context for this request.
     */
    private Context context;

    private MobileShopAuthType authType;

    private TicketsByShopRequest( final Context context, final URL url, final String body, final TicketsByShopParams filter )
    {
        super( context, url, body );

        this.context = context;
        this.filter = filter;
        // Recorded here so that parseResponse can detect a change of auth type while the request
        // was in flight.
        authType = MobileShopSession.getAuthType( context );
    }

    /**
     * Creates new {@link TicketsByShopRequest} with the given params and context. The params are sent
     * to the server as the request body.
     *
     * @param context application context
     * @param params the request parameters
     */
    public static TicketsByShopRequest create( final Context context, final TicketsByShopParams params )
    {
        final String body = GsonProvider.getGson().toJson( params );

        final URL url = BackendRegistry.getActiveBackend().getTicketsByShopUrl();

        return new TicketsByShopRequest( context, url, body, params );
    }

    @Override
    protected void applyAuthentication() throws MobileShopException
    {
        try {
            super.applyAuthentication();
        } catch( MobileShopException e ) {
            if( filter.isAnonymousAllowed() ) {
                applyAnonymousAuth();
            } else {
                // Only the message of the caught exception is carried over, not the exception
                // itself as a cause.
                throw new MobileShopException( e.getMessage() );
            }
        }
    }

    @Override
    protected ArrayList<Ticket> parseResponse( final BaseHttpResponse response )
    {
        final ArrayList<Ticket> tickets = new ArrayList<>();
        // ignore the response if the auth type changed since the request was created
        if( ! authType.equals( MobileShopSession.getAuthType( context ) ) ) {
            return tickets;

        }
        final Type type = new TicketMapTypeToken().getType();
        // TicketMapTypeToken supplies the generic type, so {"tickets":{"a1":{...}}} becomes an
        // outer map whose "tickets" entry maps ticket keys to Ticket objects.
        final HashMap<String, HashMap<String, Ticket>> ticketMap = GsonProvider.getGson().fromJson( response.getBody(), type );

        if( ticketMap != null ) {
            final Map<String, Ticket> ticketHashMap = ticketMap.get( "tickets" );

            // update storage
            TicketStorageHelper.storeTickets( getContext(), ticketHashMap );

            // parse to a list
            tickets.addAll( ticketHashMap.values() );
        }

        return tickets;
    }

    @Override
    protected boolean needsAuthentication()
    {
        return true;
    }
}
