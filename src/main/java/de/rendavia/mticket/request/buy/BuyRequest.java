/*
 * Sends a purchase to the active backend's buy endpoint as a signed, authenticated POST with the
 * serialized purchase data as its body. It stops the ticket sync before sending, refuses to send
 * for username/password or token sessions that have not confirmed the purchase, and records the
 * ticket download when the response contains a ticket.
 */
package de.rendavia.mticket.request.buy;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.exception.HttpStatusException;
import de.rendavia.mticket.exception.MobileShopException;
import de.rendavia.mticket.exception.SignatureException;
import de.rendavia.mticket.model.buy.BuyRequestData;
import de.rendavia.mticket.model.buy.BuyResponse;
import de.rendavia.mticket.peer.ticket.TicketStorageHelper;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;

import java.io.IOException;

public class BuyRequest extends TickeosPostRequest {

    /**
     * Keeps the constructor's context for the sync stop in execute.
     */
    private Context context;

    public BuyRequest(Context context, BuyRequestData requestData) {
        super(context, BackendRegistry.getActiveBackend().getBuyUrl(), GsonProvider.getGson().toJson(requestData));
        this.context = context;
    }

    @Override
    public Object execute() throws MobileShopException, HttpStatusException, SignatureException, IOException {
        // Stop the ticket sync before the purchase request is sent
        TicketSyncService.stop(context);
        // The cast only narrows the type for readers; callers still get an Object.
        return (BuyResponse) super.execute();
    }

    @Override
    protected boolean needsAuthentication() {
        return true;
    }

    @Override
    protected void applyAuthentication() throws MobileShopException {
        MobileShopAuthType authType = MobileShopSession.getAuthType(getContext());
        // The confirmation check covers only the USER_PASSWORD and AUTHORIZATION types; TCONNECT
        // and ANONYMOUS sessions go straight to the inherited authentication.
        if((authType == MobileShopAuthType.USER_PASSWORD || authType == MobileShopAuthType.AUTHORIZATION) && !MobileShopSession.isConfirmedPurchase(getContext())) {
            throw new MobileShopException("User has not confirmed purchase");
        }
        super.applyAuthentication();
    }

    @Override
    protected Object parseResponse(BaseHttpResponse response) {
        BuyResponse buyResponse = GsonProvider.getGson().fromJson(response.getBody(), BuyResponse.class);
        // A purchase response may come without a ticket, in which case nothing is logged.
        if (buyResponse.getTicket() != null) {
            TicketStorageHelper.logTicketDownload(getContext(), buyResponse.getTicket().getTicketData());
        }
        return buyResponse;
    }


}
