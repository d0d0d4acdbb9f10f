/*
 * Posts an empty JSON object to the customer session URL and returns the parsed
 * CustomerSessionInfo, marked with whether the request went out authenticated. The login state is
 * captured in needsAuthentication and read back in parseResponse, so that order of calls matters.
 */
package de.rendavia.mticket.request.customer;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.customer.CustomerSessionInfo;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;
import de.rendavia.mticket.session.MobileShopSession;

public class CustomerSessionRequest extends TickeosPostRequest {
    /**
     * Login state recorded by needsAuthentication; it stays false until that method has run.
     */
    private boolean loggedIn;

    public CustomerSessionRequest(final Context context) {
        super(context, BackendRegistry.getActiveBackend().getCustomerSessionUrl(), "{}");
    }

    @Override
    protected boolean needsAuthentication() {
        loggedIn = MobileShopSession.isFullyLoggedIn(getContext());
        return loggedIn;
    }

    @Override
    protected Object parseResponse(final BaseHttpResponse response) {
        final CustomerSessionInfo customerSessionInfo
            = GsonProvider.getGson().fromJson(response.getBody(), CustomerSessionInfo.class);
        // This flag is not taken from the reply; it is overwritten with the state recorded when
        // authentication was decided.
        customerSessionInfo.setLoggedIn(loggedIn);

        return customerSessionInfo;
    }
}
