package de.rendavia.mticket.request.ticket;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.exception.MobileShopException;
import de.rendavia.mticket.model.ticketlist.TicketListFilter;
import de.rendavia.mticket.model.ticketlist.TicketListResponse;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

import java.net.URL;

/**
 * The ticket list request.
 * <p/>
 * The authentication is provided with {@link TickeosPostRequest}; if it fails and the filter allows it,
 * the request is sent anonymously.
 */
public class TicketListRequest extends TickeosPostRequest
{
    /**
     * Must be non-null. applyAuthentication dereferences it whenever regular authentication fails.
     */
    private TicketListFilter filter;

    private TicketListRequest( final Context context, final URL url, final String body, final TicketListFilter filter )
    {
        super( context, url, body );

        this.filter = filter;
    }

    /**
     * Creates new {@link TicketListRequest} with the given filter and context. The filter is sent
     * to the server as the request body.
     *
     * @param context application context
     * @param filter the ticket list filter
     */
    public static TicketListRequest create( final Context context, final TicketListFilter filter )
    {
        // The same filter object becomes the body here and is kept for the anonymous check. The
        // body therefore reflects the filter only as it was at creation.
        final String body = GsonProvider.getGson().toJson( filter );

        final URL url = BackendRegistry.getActiveBackend().getTicketListUrl();

        return new TicketListRequest( context, url, body, filter );
    }

    @Override
    protected void applyAuthentication() throws MobileShopException
    {
        // If regular authentication fails and the filter allows it, the request is sent with the
        // anonymous authentication of this device. Otherwise a new MobileShopException carrying
        // only the original message is thrown.
        try {
            super.applyAuthentication();
        } catch( MobileShopException e ) {
            if( filter.isAnonymousAllowed() ) {
                applyAnonymousAuth();
            } else {
                throw new MobileShopException( e.getMessage() );
            }
        }
    }

    @Override
    protected TicketListResponse parseResponse( final BaseHttpResponse response )
    {
        return GsonProvider.getGson().fromJson( response.getBody(), TicketListResponse.class );
    }

    @Override
    protected boolean needsAuthentication()
    {
        return true;
    }
}
