/*
 * Callback interface that receives the status of a failed page load.
 */
package app.galtador.ui;

import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * Told when a page fails to load, with the error code as the status.
 */
public interface HttpErrorListener
{
    void onHttpError(HttpResponseStatus status);
}
