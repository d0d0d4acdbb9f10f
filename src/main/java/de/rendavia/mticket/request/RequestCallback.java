/*
 * Callback with a single method that receives the status explaining why a request failed.
 */
package de.rendavia.mticket.request;

/**
 * Told when a request ends with an error status, or with a client-side code from
 * {@link HttpResponseStatus} when no usable HTTP response exists.
 */
public interface RequestCallback
{
    void onError(HttpResponseStatus status);
}
