/*
 * Adds the authentication, device identification and request signing that every authenticated
 * backend call needs, and checks the signature on each response. applyAuthentication picks headers
 * from the session's auth type, and may first swap a stored username and password for
 * authorization tokens. prepare then signs the body together with the URL and selected headers, so
 * any header it reads must already be set when it runs. validateStatus decides which status codes
 * count as success, and verifyResponse rebuilds the server's signature from the response body and
 * headers.
 */
package de.rendavia.mticket.request;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.crypto.CryptoUtils;
import de.rendavia.mticket.exception.HttpStatusException;
import de.rendavia.mticket.exception.MobileShopException;
import de.rendavia.mticket.exception.SignatureException;
import de.rendavia.mticket.helper.DeviceHelper;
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
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class AuthenticatedRequest<T> extends BaseHttpRequest<T> implements SecureTicketing.SecureTicketingListener {
    /**
     * HTTP verbs, each carrying the method name as the string in value.
     */
    public enum HttpMethod {
        GET("GET"),
        PUT("PUT"),
        DELETE("DELETE");

        public String value;

        HttpMethod(String name) {
            this.value = name;
        }
    }

    /**
     * A SimpleDateFormat is not thread-safe, so the one shared instance is only used inside a
     * synchronized block in prepare.
     */
    protected static final SimpleDateFormat httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    static {
        httpDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Read only by validateStatus; when false, a 401 response is still thrown but no logout
     * request is sent.
     */
    protected boolean retryOnUnauthorized = true;

    public AuthenticatedRequest(Context context, URL url) {
        super(context, url);
    }

    protected void addDeviceIdentifier() {
        // Returns early if the header is already present, so repeated calls do not add a second
        // Device-Identifier.
        if(connection.getRequestProperties().containsKey("Device-Identifier"))
            return;

        String deviceIdentifier;

        if(BackendRegistry.getActiveBackend().usesSecureTicketing()) {
            SecureTicketing secureTicketing = SecureTicketing.getInstance(getContext());
            // If the secure ticketing identifier is not ready yet, it is requested with this
            // object as the listener, and the thread then blocks for up to 20 seconds before
            // reading whatever identifier is available.
            if(!secureTicketing.isInitialized()) {
                try {
                    secureTicketing.requestIdentifier(this);
                    CountDownLatch latch = new CountDownLatch(1);
                    latch.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) { }
            }
            deviceIdentifier = secureTicketing.getIdentifier();
        } else {
            // Without secure ticketing, the header carries a hash of the device id rather than the
            // raw id.
            deviceIdentifier = CryptoUtils.hash(DeviceHelper.getDeviceId(getContext()));
        }

        connection.addRequestProperty("Device-Identifier", deviceIdentifier);
    }

    @Override
    protected void applyAuthentication() throws MobileShopException {
        switch (MobileShopSession.getAuthType(getContext())) {

            // Old username/password sessions are moved over to token authorization by logging in
            // with the stored credentials.
            case USER_PASSWORD:
                String username = MobileShopSession.getStoredUsername(getContext());
                String password = MobileShopSession.getPassword(getContext());

                LoginCredentials credentials = new LoginCredentials(username, password);
                BaseHttpRequest request = LoginRequest.create(getContext(), credentials);
                boolean success = false;

                try {
                    LoginResponse response = (LoginResponse) request.execute();
                    boolean hasCustomerPassword = SharedPrefs.contains(getContext(), MobileShopPrefKey.CUSTOMER_PASSWORD);
                    MobileShopSession.loginWithAuthorization(getContext(), username, response.getAuthorizations(), hasCustomerPassword);

                    // The plain password is cleared only after the token login succeeded, so a
                    // failed login keeps it for a later attempt.
                    MobileShopSession.clearPassword(getContext());
                    success = true;
                } catch (HttpStatusException e) {
                    HttpResponseStatus status = e.getStatus();
                    // A 401 means the stored credentials were rejected, so the session is logged
                    // out in the background; the failure is still reported by the exception below.
                    if(status != null && status.getStatusCode() == 401) {
                        new SessionLogoutTask(getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } catch (SignatureException e) { } catch (IOException e) { } catch (MobileShopException e) { }

                // Every failure of the login, whether HTTP, signature, IO or backend, ends here as
                // one MobileShopException.
                if(!success) {
                    throw new MobileShopException("Migration from username / password to authorization token failed");
                }

                // Runs again so that the headers for whatever auth type the session reports after
                // the login are applied to this connection.
                applyAuthentication();
                break;

            case TCONNECT :
                connection.addRequestProperty("Authorization", "Bearer " + MobileShopSession.getTconnectAccessToken(getContext()));
                addDeviceIdentifier();
                break;

            case ANONYMOUS :
                connection.addRequestProperty("X-TICKeos-Anonymous", "1");
                addDeviceIdentifier();
                break;

            case AUTHORIZATION :
                for(AuthHeaderEntry entry : MobileShopSession.getAuthorizationList(getContext())) {
                    AuthHeader header = entry.getAuthHeader();
                    connection.addRequestProperty(header.getName(), header.getValue());
                }
                addDeviceIdentifier();
                break;

            // Any auth type not handled above means the endpoint cannot be authenticated, and the
            // exception names its path.
            default:
                throw new MobileShopException("Authentication required for Endpoint: " + url.getPath());
        }
    }

    @Override
    protected void validateStatus(BaseHttpResponse response) throws HttpStatusException {
        int statusCode = response.getStatus().getStatusCode();

        switch (statusCode) {

            case 200:
            case 204:
            // 404 counts as a valid result here, so callers have to handle a not-found body
            // themselves instead of getting an exception.
            case 404:
                return;
            case 401:
                // On 401 the session is logged out only for credential logins that are currently
                // logged in and only when retryOnUnauthorized is set; the exception is thrown
                // either way.
                if(retryOnUnauthorized && MobileShopSession.hasCredentialLogin(getContext()) && MobileShopSession.isLoggedIn(getContext()))
                    MobileShopSession.sendLogoutRequest(getContext());
                break;
        }

        // Reached for 401 and for every code not listed above.
        throw new HttpStatusException(response);
    }

    @Override
    protected void prepare() {
        String dateStr;
        synchronized (httpDateFormat) {
            dateStr = httpDateFormat.format(new Date(Clock.now()));
        }
        connection.setRequestProperty("X-Eos-Date", dateStr);

        // A missing body is signed as an empty string, so the first field of the signed string is
        // always present.
        if(requestBody == null)
            requestBody = "";

        // sign the body of the request
        String hashedBody = CryptoUtils.sign(requestBody, BackendRegistry.getActiveBackend().getSigningKey());

        int port = connection.getURL().getPort();
        if(port == -1) {
            port = connection.getURL().getDefaultPort();
        }

        // The signed string is
        // signedBody|host|port|path?query|date|Content-Type|Authorization|X-TICKeos-Anonymous|X-EOS-SSO|User-Agent,
        // with missing headers as empty fields; changing the field order or the separators changes
        // every signature.
        StringBuilder string = new StringBuilder();
        string.append(hashedBody);
        string.append("|");
        string.append(connection.getURL().getHost());
        string.append("|");
        string.append(port);
        string.append("|");

        if (connection.getURL().getQuery() != null) {
            string.append(connection.getURL().getPath() + "?" + connection.getURL().getQuery());
        } else {
            string.append(connection.getURL().getPath());
        }

        string.append("|");
        string.append(nullToEmpty(connection.getRequestProperty("X-Eos-Date")));
        string.append("|");
        string.append(nullToEmpty(connection.getRequestProperty("Content-Type")));
        string.append("|");
        string.append(nullToEmpty(connection.getRequestProperty("Authorization")));
        string.append("|");
        string.append(nullToEmpty(connection.getRequestProperty("X-TICKeos-Anonymous")));
        string.append("|");
        string.append(nullToEmpty(connection.getRequestProperty("X-EOS-SSO")));
        string.append("|");
        string.append(nullToEmpty(connection.getRequestProperty("User-Agent")));

        String signature = CryptoUtils.sign(string.toString(), BackendRegistry.getActiveBackend().getSigningKey());
        connection.setRequestProperty("X-Api-Signature", signature);
    }

    @Override
    protected void verifyResponse(BaseHttpResponse response) throws SignatureException {
        // The response body is signed first, then that signature is signed again together with the
        // date and content type, in the same pattern as the request.
        String sig = CryptoUtils.sign(response.getBody(), BackendRegistry.getActiveBackend().getSigningKey());

        StringBuilder string = new StringBuilder();
        string.append(sig);
        string.append("|");
        string.append(nullToEmpty(response.getHeader("X-Eos-Date")));
        string.append("|");

        if(response.getHeader("Content-Type") != null) {
            string.append(response.getHeader("Content-Type"));
        } else {
            // A response without Content-Type is checked as if it had been sent as
            // application/json.
            string.append("application/json");
        }

        String expected = CryptoUtils.sign(string.toString(), BackendRegistry.getActiveBackend().getSigningKey());
        String delivered = response.getHeader("X-Api-Signature");
        // Hex case is ignored when comparing; a response with no X-Api-Signature header fails the
        // check and throws.
        if(!expected.equalsIgnoreCase(delivered)) {
            throw new SignatureException("API-Signature " + delivered + " of Server response is invalid");
        }
    }

    private static String nullToEmpty(String s) {
        if(s == null)
            return "";
        else
            return s;
    }
}
