/*
 * Two callbacks a screen receives from its requests: a loading flag, true when loading starts and
 * false when it ends, and the failure status.
 */
package app.galtador.ui;

import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * Told by a screen's requests when loading starts or ends, and when a request fails.
 */
public interface ScreenCallbacks
{
    void onLoadingChanged(boolean start);

    void handleRequestError(HttpResponseStatus error);
}
