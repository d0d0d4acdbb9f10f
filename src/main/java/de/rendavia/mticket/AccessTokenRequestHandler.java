package de.rendavia.mticket;

import app.galtador.ui.AuthenticationHandler;
import app.galtador.ui.ResponseWrapper;

import de.rendavia.mticket.model.tconnect.TConnectSubmitResponse;
import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;

/**
 * Delivers the access token from a Tickeos Connect submit request to the library callback.
 */
class AccessTokenRequestHandler extends RequestTask {
    final TickeosLibraryAccessTokenCallback callback;

    AccessTokenRequestHandler(AuthenticationHandler authListener, RequestCallback errorCallback, TickeosLibraryAccessTokenCallback callback) {
        super(authListener, errorCallback);
        this.callback = callback;
    }

    @Override
    protected void onSuccess(Object body) {
        // The body is expected to be a TConnectSubmitResponse. Any other type fails with
        // ClassCastException.
        TConnectSubmitResponse response = (TConnectSubmitResponse) body;
        if (response.getAccessToken() != null) {
            callback.onAccessTokenAvailable(response.getAccessToken());
        } else {
            // A successful response without a token is reported as -1, separate from HTTP
            // failures.
            callback.onAccessTokenRequestFailed(-1);
        }
    }

    @Override
    protected void onReset() {
        // ignore: no screen updates needed
    }

    @Override
    protected void onResponse(ResponseWrapper response) {
        // ignore: no screen updates needed
    }

}
