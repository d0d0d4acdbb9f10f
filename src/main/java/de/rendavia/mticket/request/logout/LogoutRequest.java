/*
 * Posts to the active backend's logout URL as an authenticated request and ignores whatever the
 * server returns, because parsing always yields null.
 */
package de.rendavia.mticket.request.logout;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

public class LogoutRequest extends TickeosPostRequest {

    public LogoutRequest(Context context) {
        super(context, BackendRegistry.getActiveBackend().getLogoutUrl());
    }

    @Override
    protected Object parseResponse(BaseHttpResponse httpResponse) {
        // Null is returned for every response, so callers receive no parsed result object.
        return null;
    }

    @Override
    protected boolean needsAuthentication() {
        return true;
    }

    /**
     * We do not need to migrate when just logging out.
     */
    @Override
    protected boolean migrateToAuthorizationToken(String username, String password) {
        return false;
    }
}
