/*
 * Checked exception holding an HTTP response whose status wasn't handled; the response must be
 * non-null, and the message is the status code, " - ", then the status message.
 */
package de.rendavia.mticket.exception;

import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * <p>
 * Exception when an unhandled http status occurs for a request
 */
public class HttpStatusException extends Exception {
    private BaseHttpResponse response;

    public HttpStatusException(BaseHttpResponse response) {
        super(response.getStatus().getStatusCode() + " - " + response.getStatus().getStatusCodeMessage());
        this.response = response;
    }

    public BaseHttpResponse getResponse() {
        return response;
    }

    public HttpResponseStatus getStatus() {
        return response.getStatus();
    }
}
