/*
 * Reports an unauthorized response to an access token callback as a failure with code 401.
 */
package de.rendavia.mticket;

import app.galtador.ui.AuthenticationHandler;

class AccessTokenUnauthorizedHandler implements AuthenticationHandler {
    final TickeosLibraryAccessTokenCallback callback;

    AccessTokenUnauthorizedHandler(final TickeosLibraryAccessTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onUnauthorized() {
        // 401 is fixed here to match the HTTP unauthorized status.
        callback.onAccessTokenRequestFailed(401);
    }
}
