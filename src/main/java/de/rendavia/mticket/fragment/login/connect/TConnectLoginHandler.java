/*
 * Request callback for the tConnect authentication query. On success it writes the returned access
 * token and user names to the session, then hands the token to the ConnectCallback; errors go to
 * the RequestCallback passed to the superclass.
 */
package de.rendavia.mticket.fragment.login.connect;

import android.content.Context;

import app.galtador.ui.UnitValue;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.tconnect.TConnectAuthResponse;
import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;
import de.rendavia.mticket.session.MobileShopSession;

public final class TConnectLoginHandler extends RequestTask {

    final Context context;
    final ConnectCallback resultListener;

    TConnectLoginHandler(Context context, ConnectCallback resultListener, RequestCallback errorListener) {
        super(errorListener);
        this.context = context;
        this.resultListener = resultListener;
    }

    @Override
    public final void onSuccess(final Object data) {
        // A null response is logged and turned into an IllegalArgumentException, so neither the
        // session nor the result listener is touched.
        final TConnectAuthResponse response = (TConnectAuthResponse) data;
        if (response == null) {
            LogCat.e("TConnectHandler", "TConnectAuthResponse == null");
            throw new IllegalArgumentException(UnitValue.INSTANCE.toString());
        }
        // The session is written before the listener is called, so the callback runs after the
        // login state is stored.
        MobileShopSession.loginWithTconnect(context, response.getAccessToken(), response.getUsername(),
                response.getFirstName(), response.getLastName());
        resultListener.onAccessToken(response.getAccessToken());
    }

    @Override
    protected final void onReset() {
        // nothing to clean up
    }
}
