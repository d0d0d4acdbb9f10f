/*
 * Performs a GET request without authentication: readResponse copies the status code, message and
 * headers into a response with no body, and parseResponse reads the body only for status 200,
 * straight from the connection's input stream, through the subclass's parseStream.
 */
package de.rendavia.mticket.request;

import android.content.Context;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.network.ResponseHeaders;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Request with no authentication
 */
public abstract class BaseHttpRequest2<Result> extends HtaccessGetRequest<Result> {

    public BaseHttpRequest2(final Context context, final URL url) {
        super(context, url);
    }

    @Override
    protected BaseHttpResponse readResponse(final HttpURLConnection connection) throws IOException {
        final HttpResponseStatus status = new HttpResponseStatus();
        status.setStatusCode(connection.getResponseCode());
        status.setStatusCodeMessage(connection.getResponseMessage());
        final ResponseHeaders headers = new ResponseHeaders(connection.getHeaderFields());

        // A 401 still yields a normal response; handleAuthFailure runs only as a side effect
        // before it is returned.
        if (status.getStatusCode() == 401) {
            handleAuthFailure();
        }

        // The body stays null because parseResponse reads the stream from the connection itself.
        return new BaseHttpResponse(status, headers, null);
    }

    @Override
    protected boolean needsAuthentication() {
        return false;
    }

    @Override
    protected Result parseResponse(final BaseHttpResponse response) {
        final HttpResponseStatus status = response.getStatus();
        try {
            if (status.getStatusCode() == 200) {
                final InputStream inputStream = connection.getInputStream();
                return parseStream(inputStream);
            }
        } catch (IOException e) {
            LogCat.stackTrace("BaseHttpRequest", e);
            // The IOException is stored on the status, not rethrown, so the caller gets a null
            // result with the cause attached.
            status.setException(e);
        }
        return null;
    }

    protected abstract Result parseStream(final InputStream inputStream);

}
