package de.rendavia.mticket.fragment.login.connect;

import android.content.Context;

import de.rendavia.mticket.model.tconnect.TConnectAuthParams;
import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.tconnect.TConnectQueryRequest;

/**
 * Stateless entry point. Each login call builds its own params, request and handler.
 */
public final class TConnectLoginHelper {

    /**
     * Starts the tConnect authentication process
     *
     * @param serverId         the tConnect server id
     * @param requestCode      the code to authenticate with
     * @param context          generic context of the application
     * @param errorListener    listener for error events during the authentication process
     * @param resultListener   listener for the final access token callback
     */
    public final void login(String serverId, String requestCode, Context context, RequestCallback errorListener, ConnectCallback resultListener) {
        final TConnectAuthParams params = new TConnectAuthParams(serverId, requestCode);
        final TConnectQueryRequest request = new TConnectQueryRequest(context, params);
        // Errors reach errorListener through RequestTask. On success the handler stores the tokens
        // in the session before resultListener receives the access token.
        final TConnectLoginHandler baseCallback = new TConnectLoginHandler(context, resultListener, errorListener);
        // Start current request
        baseCallback.execute(request);
    }

}
