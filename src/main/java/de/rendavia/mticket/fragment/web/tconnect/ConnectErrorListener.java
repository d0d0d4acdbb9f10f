/*
 * Login request callback for the TConnect browser fragment: on error it shows an error dialog
 * built from the HTTP response status, and skips it when the fragment has no context, such as
 * after being detached.
 */
package de.rendavia.mticket.fragment.web.tconnect;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestCallback;

class ConnectErrorListener implements RequestCallback {
    final TConnectBrowserFragment outer;

    /**
     * @param tConnectBrowserFragment enclosing instance
     */
    ConnectErrorListener(TConnectBrowserFragment tConnectBrowserFragment) {
        this.outer = tConnectBrowserFragment;
    }

    @Override
    public void onError(HttpResponseStatus httpResponseStatus) {
        //show error
        if (outer.getContext() != null) {
            ErrorDialogs.buildErrorDialog(outer.getContext(), httpResponseStatus).show();
        }

    }
}
