/*
 * Relays request errors for an access token request to its callback by passing on the response's
 * HTTP status code.
 */
package de.rendavia.mticket;

import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestCallback;

class AccessTokenErrorHandler implements RequestCallback {
    final TickeosLibraryAccessTokenCallback callback;

    AccessTokenErrorHandler(TickeosLibraryAccessTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(HttpResponseStatus response) {
        // The HTTP status code is passed through unchanged as the failure code.
        callback.onAccessTokenRequestFailed(response.getStatusCode());
    }
}
