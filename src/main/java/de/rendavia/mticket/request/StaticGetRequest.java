/*
 * Reads an encrypted static GET response and replaces it with the result of a POST fallback
 * request when it cannot be turned into text. readResponse picks the input or error stream by
 * status, decrypts the bytes with ResponseCrypto and wraps the text together with status and
 * headers. Subclasses supply the fallback request, which readResponse runs synchronously, and the
 * endpoint name used in the error entries written to LogStorage. The server time offset is then
 * updated from whichever response comes out, static or fallback.
 */
package de.rendavia.mticket.request;

import android.content.Context;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.crypto.ResponseCrypto;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.exception.HttpStatusException;
import de.rendavia.mticket.exception.MobileShopException;
import de.rendavia.mticket.exception.SignatureException;
import de.rendavia.mticket.model.log.GelfLogMessage;
import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.network.ResponseHeaders;
import de.rendavia.mticket.network.StreamUtils;
import de.rendavia.mticket.peer.LogStorage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Falls back to the API request if the static response cannot be read.
 */
public abstract class StaticGetRequest<T> extends HtaccessGetRequest<T> {

    private static final String TAG = "StaticGetRequest";

    public StaticGetRequest(final Context context, final URL url) {
        super(context, url);
    }

    @Override
    protected BaseHttpResponse readResponse(final HttpURLConnection connection) throws HttpStatusException, SignatureException, IOException {
        final HttpResponseStatus status = new HttpResponseStatus(connection);
        final ResponseHeaders headers = new ResponseHeaders(connection.getHeaderFields());

        BaseHttpResponse response = null;
        InputStream inputStream = null;
        try {
            // Statuses below 400 are read from the normal stream, and 400 and above from the error
            // stream after being logged. The error body is still decrypted, so a readable error
            // response is returned without any fallback.
            if (status.getStatusCode() < 400) {
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
                logErrorStatus(status);
            }

            final byte[] originalBody = StreamUtils.readBytes(inputStream);

            final byte[] decryptedBody = ResponseCrypto.decrypt(originalBody, ResponseCrypto.getKey());

            String decryptedResponse = null;

            // A failure in text conversion is caught and logged so that response stays null and
            // the fallback below runs.
            try {
                decryptedResponse = ResponseCrypto.toText(decryptedBody);
            } catch (Exception e) {
                LogCat.stackTrace(TAG, e);
                logDecryptFailure();
            }

            if (decryptedResponse != null) {
                response = new BaseHttpResponse(status, headers, decryptedResponse);
            }

        } catch (IOException e) {
            // An IOException while reading also leaves response null, which leads to the fallback
            // instead of failing.
            LogCat.stackTrace(TAG, e.getClass().getSimpleName() + " while reading input stream. " + e.getMessage(), e);

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    LogCat.stackTrace(TAG, ex);
                }
            }
        }

        // queryAPI
        if (response == null) {
            // The fallback runs on the current thread; if it throws MobileShopException, response
            // stays null and null is returned.
            final BaseHttpRequest<T> fallbackRequest = createFallbackRequest();
            try {
                fallbackRequest.execute();
                response = fallbackRequest.getResponse();
            } catch (MobileShopException e) {
                LogCat.stackTrace(TAG, e);
            }
        }

        // The static connection is disconnected only after any fallback has finished, its stream
        // already closed in the finally block.
        connection.disconnect();

        if (response != null) {
            // The offset is taken from whichever response is returned, the decrypted static one or
            // the fallback's.
            updateServerTimeOffset(response);
        }

        return response;
    }

    public abstract TickeosPostRequest<T> createFallbackRequest();

    /**
     * @return endpoint for logging purposes
     */
    protected abstract String getEndpointName();

    /**
     * Saves a GELF error entry with status code, status message, endpoint name and request URL to
     * the local log database.
     */
    private void logErrorStatus(final HttpResponseStatus status) {
        final LogMessage statusErrorLog = new GelfLogMessage(GelfLogMessage.Level.LEVEL_ERROR,
                "StatusCode " + status.getStatusCode() + " for " + getEndpointName() + " returned", getContext());

        statusErrorLog.setMessage("StatusCode " + status.getStatusCode() + " (" + status.getStatusCodeMessage()
                + ") for " + getEndpointName() + " returned." + " url=" + url);

        new LogStorage(DatabaseProvider.getInstance(getContext())).save(statusErrorLog);
    }

    /**
     * Saves a GELF error entry with endpoint name and request URL when the decrypted bytes cannot
     * be read as text.
     */
    private void logDecryptFailure() {
        final LogMessage decryptErrorLog = new GelfLogMessage(GelfLogMessage.Level.LEVEL_ERROR,
                "Response from " + getEndpointName() + " could not be decrypted", getContext());

        decryptErrorLog.setMessage("Response from " + getEndpointName() + " could not be decrypted."
                + " url=" + url);

        new LogStorage(DatabaseProvider.getInstance(getContext())).save(decryptErrorLog);
    }

}
