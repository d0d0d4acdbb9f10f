/*
 * Base for signed JSON POST requests to the backend: it adds authentication headers according to
 * the session's stored auth type, signs each request and checks the signature of each response.
 * applyAuthentication adds the auth headers and a Device-Identifier, first migrating stored
 * username/password sessions to authorization tokens. prepare stamps an X-Eos-Date header and
 * computes X-Api-Signature over the body signature, URL parts and selected headers, using the
 * active backend's signing key. verifyResponse recomputes the server's signature from body, date
 * and content type. validateStatus turns every non-200 status into an HttpStatusException, after
 * parsing error details and, for a 401, possibly sending a logout request.
 */
package de.rendavia.mticket.request;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonParseException;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.crypto.CryptoUtils;
import de.rendavia.mticket.exception.HttpStatusException;
import de.rendavia.mticket.exception.MobileShopException;
import de.rendavia.mticket.exception.SignatureException;
import de.rendavia.mticket.helper.DeviceHelper;
import de.rendavia.mticket.model.error.ErrorDetails;
import de.rendavia.mticket.model.login.AuthHeader;
import de.rendavia.mticket.model.login.AuthHeaderEntry;
import de.rendavia.mticket.model.login.LoginCredentials;
import de.rendavia.mticket.model.login.LoginResponse;
import de.rendavia.mticket.request.login.LoginRequest;
import de.rendavia.mticket.secureticketing.SecureTicketing;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.session.SessionLogoutTask;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class TickeosPostRequest<T> extends PostRequest<T> implements SecureTicketing.SecureTicketingListener {

    /**
     * Formats in GMT with English day and month names whatever the device locale; the instance is
     * shared by all requests, so each use is synchronized.
     */
    protected static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * When true, a 401 answer makes validateStatus send a logout request for a fully logged-in
     * session.
     */
    protected boolean retryOnUnauthorized;

    /**
     * Starts with an empty JSON object as body, so there is always a body to sign and send.
     */
    public TickeosPostRequest(final Context context, final URL url) {
        super(context, url);
        // handling of status code 401 is enabled by default
        retryOnUnauthorized = true;

        /*
         * Default body
         */
        setBody("{}");
    }

    public TickeosPostRequest(final Context context, final URL url, final String body) {
        super(context, url);
        // handling of status code 401 is enabled by default
        retryOnUnauthorized = true;

        setBody(body);
    }

    @Override
    protected void applyAuthentication() throws MobileShopException {
        // Each auth type adds different headers, and the anonymous, TCONNECT and AUTHORIZATION
        // paths also add a Device-Identifier; any other type aborts with MobileShopException.
        switch (MobileShopSession.getAuthType(getContext())) {
            case USER_PASSWORD:
                final String userName = MobileShopSession.getStoredUsername(getContext());
                final String password = MobileShopSession.getPassword(getContext());
                // After a successful migration the method calls itself again, so the newly stored
                // auth type decides the headers; a failed migration aborts the request.
                if (migrateToAuthorizationToken(userName, password)) {
                    applyAuthentication();
                } else {
                    throw new MobileShopException("Migration from username / password to authorization token failed");
                }
                break;
            case ANONYMOUS:
                applyAnonymousAuth();
                break;
            case TCONNECT:
                connection.addRequestProperty("Authorization", "Bearer " + MobileShopSession.getTconnectAccessToken(getContext()));
                addDeviceIdentifier();
                break;
            case AUTHORIZATION:
                // Each stored authorization entry becomes its own header; they are added rather
                // than set, so entries sharing a name accumulate.
                for (AuthHeaderEntry entry : MobileShopSession.getAuthorizationList(getContext())) {
                    final AuthHeader authHeader = entry.getAuthHeader();
                    connection.addRequestProperty(authHeader.getName(), authHeader.getValue());
                }
                addDeviceIdentifier();
                break;
            default:
                throw new MobileShopException("Authentication required for Endpoint: " + url.getPath());
        }
    }

    @Override
    protected void prepare() {
        final String dateString;
        // SimpleDateFormat is not thread-safe, so the shared instance is locked while formatting
        // Clock.now().
        synchronized (DATE_FORMAT) {
            dateString = DATE_FORMAT.format(new Date(Clock.now()));
        }
        this.connection.setRequestProperty("X-Eos-Date", dateString);

        // signature over body hash, host, port, path and selected request headers
        final String bodyHash = CryptoUtils.sign(requestBody, BackendRegistry.getActiveBackend().getSigningKey());
        final URL connectionUrl = connection.getURL();
        final int port = connectionUrl.getPort();
        // URL.getPort returns -1 when the URL has no explicit port, so an https URL without one is
        // signed with 443 rather than -1.
        final int effectivePort = port == -1 ? connectionUrl.getDefaultPort() : port;
        final StringBuilder builder = new StringBuilder();
        builder.append(bodyHash);
        builder.append("|");
        builder.append(connection.getURL().getHost());
        builder.append("|");
        builder.append(effectivePort);
        builder.append("|");
        if (connection.getURL().getQuery() != null) {
            builder.append(connection.getURL().getPath() + "?" + connection.getURL().getQuery());
        } else {
            builder.append(connection.getURL().getPath());
        }
        builder.append("|");
        // These headers are read back from the connection, so only those already set are covered;
        // a missing one gives an empty field, which keeps the string at ten fields and nine
        // separators.
        builder.append(nullToEmpty(connection.getRequestProperty("X-Eos-Date")));
        builder.append("|");
        builder.append(nullToEmpty(connection.getRequestProperty("Content-Type")));
        builder.append("|");
        builder.append(nullToEmpty(connection.getRequestProperty("Authorization")));
        builder.append("|");
        builder.append(nullToEmpty(connection.getRequestProperty("X-TICKeos-Anonymous")));
        builder.append("|");
        builder.append(nullToEmpty(connection.getRequestProperty("X-EOS-SSO")));
        builder.append("|");
        builder.append(nullToEmpty(connection.getRequestProperty("User-Agent")));
        connection.setRequestProperty("X-Api-Signature",
                CryptoUtils.sign(builder.toString(), BackendRegistry.getActiveBackend().getSigningKey()));
    }

    protected void applyAnonymousAuth() {
        connection.addRequestProperty("X-TICKeos-Anonymous", "1");
        addDeviceIdentifier();
    }

    protected void addDeviceIdentifier() {
        final Map<String, List<String>> requestProperties = connection.getRequestProperties();
        // An existing Device-Identifier is kept, so repeated calls add the header only once.
        if (!requestProperties.containsKey("Device-Identifier")) {
            final String requestIdentifier;
            // With secure ticketing the identifier comes from SecureTicketing, requested with this
            // request as listener when not yet initialized; otherwise a hash of the device ID is
            // sent.
            if (BackendRegistry.getActiveBackend().usesSecureTicketing()) {
                final SecureTicketing secureTicketing = SecureTicketing.getInstance(getContext());
                if (!secureTicketing.isInitialized()) {
                    try {
                        secureTicketing.requestIdentifier(this);
                        final CountDownLatch latch = new CountDownLatch(1);
                        // Blocks the calling thread for up to 20 seconds before reading the
                        // identifier; an interrupt ends the wait early and the current identifier
                        // is used.
                        latch.await(20L, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // proceed with the current identifier
                    }
                }
                requestIdentifier = secureTicketing.getIdentifier();
            } else {

                requestIdentifier = CryptoUtils.hash(DeviceHelper.getDeviceId(getContext()));
            }

            connection.addRequestProperty("Device-Identifier", requestIdentifier);
        }
    }

    @Override
    protected void validateStatus(BaseHttpResponse response) throws HttpStatusException {
        final HttpResponseStatus status = response.getStatus();
        final int statusCode = status.getStatusCode();

        // The logout request is sent only for a fully logged-in session, and the request still
        // fails below with HttpStatusException.
        if (statusCode == 401 && retryOnUnauthorized) {
            if (MobileShopSession.isFullyLoggedIn(getContext())) {
                MobileShopSession.sendLogoutRequest(getContext());
            }
        }

        // Any status other than 200, including other 2xx codes, counts as an error; a non-empty
        // body is first parsed as ErrorDetails for the error dialog.
        if (statusCode != 200) {
            final String body = response.getBody();
            if (body != null && body.length() > 0) {
                try {
                    final ErrorDetails errorDetails = GsonProvider.getGson().fromJson(body, ErrorDetails.class);
                    status.setErrorDialog(errorDetails);

                    // check 400 -> server time offset may be wrong
                    if (statusCode == 400) {
                        // This runs only after the body parsed as ErrorDetails, so a 400 whose
                        // body is not valid JSON skips the time-offset update.
                        LogCat.w("TickeosPostRequest", "handleResponseStatus: BadRequest -> maybe ServerTimeOffset seem to be wrong.");
                        updateServerTimeOffset(response);
                    }

                } catch (JsonParseException e) {
                    // An unparseable body is only logged; the HttpStatusException below is thrown
                    // either way.
                    LogCat.i("TickeosPostRequest", "handleResponse body: " + response.getBody());
                }
            }
            throw new HttpStatusException(response);
        }
    }

    /**
     * Migrate from the old username / password authentication to the modern
     * Authorization token.
     *
     * @return true in case of success, false otherwise
     */
    protected boolean migrateToAuthorizationToken(final String username, final String password) {
        // The login runs synchronously; on success the returned authorizations are stored in the
        // session with whether the CUSTOMER_PASSWORD preference exists, and the stored password is
        // cleared.
        final LoginCredentials loginCredentials = new LoginCredentials(username, password);
        final BaseHttpRequest<LoginResponse> loginRequest =
                LoginRequest.create(getContext(), loginCredentials);
        try {
            final LoginResponse loginResponse = loginRequest.execute();
            final boolean pinExists = SharedPrefs.contains(getContext(), MobileShopPrefKey.CUSTOMER_PASSWORD);
            MobileShopSession.loginWithAuthorization(getContext(), username, loginResponse.getAuthorizations(), pinExists);
            MobileShopSession.clearPassword(getContext());
            return true;
        } catch (final HttpStatusException e) {
            // If we get a 401 error code, we should logout.
            final HttpResponseStatus status = e.getStatus();
            if (status != null && status.getStatusCode() == 401) {
                // The logout runs asynchronously on the thread pool, and false is still returned
                // so that applyAuthentication throws.
                new SessionLogoutTask(getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (SignatureException | IOException | MobileShopException e) {
            // migration failed
        }
        return false;
    }

    /**
     * Sets is request needs a new authentication, in case of a status code 401
     *
     * @param retryOnUnauthorized
     */
    public void setRetryOnUnauthorized(final boolean retryOnUnauthorized) {
        this.retryOnUnauthorized = retryOnUnauthorized;
    }

    @Override
    protected void verifyResponse(BaseHttpResponse response) throws SignatureException {
        // Verify signature
        final String key = BackendRegistry.getActiveBackend().getSigningKey();
        // The response body is reduced to a keyed signature and joined with the response's
        // X-Eos-Date and Content-Type, the same scheme as for requests but with fewer fields.
        final String bodyMd5 = CryptoUtils.sign(response.getBody(), key);
        final String stringToSign =
                bodyMd5
                        + "|"
                        + nullToEmpty(response.getHeader("X-Eos-Date"))
                        + "|"
                        + nullToEmpty(response.getHeader("Content-Type"));

        final String expectedSig = CryptoUtils.sign(stringToSign, key);

        final String receivedSig = response.getHeader("X-Api-Signature");

        // Need case insensitive comparison
        if (!expectedSig.equalsIgnoreCase(receivedSig)) {
            // A missing X-Api-Signature header gives null, which never matches, so a response
            // without a signature is rejected.
            throw new SignatureException("API-Signature " + receivedSig
                    + " of Server response is invalid");
        }
    }

    protected void setBody(final String body) {
        String tempBody = body;
        // A null or empty body becomes "{}", so the signed body and Content-Length always describe
        // a JSON object.
        if (tempBody == null || tempBody.length() == 0) {
            tempBody = "{}";
        }

        setBody(tempBody, "application/json; charset=utf-8");

        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // Content-Length counts encoded bytes rather than characters, so non-ASCII text gives a
        // value above length().
        connection.setRequestProperty("Content-Length", String.valueOf(tempBody.getBytes().length));

        // prepare signs requestBody, so it is kept equal to the body that was set.
        this.requestBody = tempBody;
    }

    private static String nullToEmpty(final String str) {
        return str != null ? str : "";
    }

}
