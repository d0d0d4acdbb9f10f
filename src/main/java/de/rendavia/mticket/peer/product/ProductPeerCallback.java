/*
 * Callback with one method for the loaded result and one for the server's HTTP status on error.
 */
package de.rendavia.mticket.peer.product;

import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * Receives products loaded from the database or fetched from the server.
 *
 * @param <T> what is loaded
 */
public interface ProductPeerCallback<T> {

    void onResult(T result);

    void onError(HttpResponseStatus status);

}
