/*
 * A single callback, implemented by whatever must react when the server rejects a request's
 * credentials.
 */
package app.galtador.ui;

/**
 * Told when the server answers a request with 401 Unauthorized. A RequestTask given one reports a
 * 401 only here, not to its RequestCallback.
 */
public interface AuthenticationHandler
{
    void onUnauthorized();
}
