package de.rendavia.mticket.request;

import android.content.Context;
import android.os.SystemClock;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.exception.HttpStatusException;
import de.rendavia.mticket.exception.MobileShopException;
import de.rendavia.mticket.exception.SignatureException;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One instance per HTTP exchange. The constructor opens and configures the connection, and
 * execute() sends the request and parses the reply.
 */
public abstract class BaseHttpRequest<ResponseObject>
{
    protected String requestBody;
    protected URL url;
    protected HttpURLConnection connection;
    private BaseHttpResponse response;
    private final Context context;

    public BaseHttpRequest(Context context, URL url)
    {
        this.context = context;
        this.url = url;
        // This is a process-wide system property, so keep-alive is off for every HttpURLConnection
        // in the app, not only this request.
        System.setProperty("http.keepAlive", "false");
        try
        {
            connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);


            connection.setInstanceFollowRedirects(true);


            connection.setDoInput(true);


            connection.setConnectTimeout(30000); // 30 seconds
            connection.setReadTimeout(60000); // 60 seconds

            // The subclass hook runs before the common headers below, so these four headers
            // replace any value it sets for the same names.
            configureConnection(connection);

            // Host always carries an explicit port, e.g. an https URL without a port gives
            // "host:443".
            int port = url.getPort();
            if (port == -1)
                port = url.getDefaultPort();
            connection.setRequestProperty("Host", url.getHost() + ":" + port);
            connection.setRequestProperty("Accept-Language", getLanguage(context));
            connection.setRequestProperty("Accept-Charset", "utf-8");
            connection.setRequestProperty("User-Agent", getUserAgent(getContext()));

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    protected static String getLanguage(Context context)
    {
        return SharedPrefs.getString(context, MobileShopPrefKey.CUSTOMER_LANGUAGE, "en");
    }

    protected static String getUserAgent(Context context)
    {
        return BackendRegistry.getActiveBackend().getUserAgent(context);
    }

    /**
     * read the server time from Date header and set offset
     */
    protected void updateServerTimeOffset(BaseHttpResponse response)
    {
        // This passes the server's absolute time, not a difference, together with elapsedRealtime
        // as the reference point.
        Clock.updateServerTime(context, getServerTimeOffset(response.getHeader("Date")), SystemClock.elapsedRealtime());
    }

    /**
     * Returns the server time in epoch milliseconds from a header such as "Sun, 6 Nov 1994
     * 08:49:37 GMT". If the header is missing (null) or cannot be parsed, it falls back to the
     * local clock.
     */
    private long getServerTimeOffset(String headerDate)
    {
        long serverTime = System.currentTimeMillis();
        try
        {
            SimpleDateFormat inputFormatter;
            // RFC 1123
            inputFormatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
            Date date = inputFormatter.parse(headerDate);
            serverTime = date.getTime();

        }
        catch (IllegalArgumentException | NullPointerException | ParseException exception)
        {
            LogCat.stackTrace("BaseHttpResponse",
                    exception.getClass().getSimpleName() + " in getServerTimeOffset: " + exception.getMessage(),
                    exception);
        }
        return serverTime;
    }

    /**
     * @return compute the object of type {@link ResponseObject} from the response
     * @throws MobileShopException - authentication could not be applied
     * @throws HttpStatusException - error status code
     * @throws SignatureException  - response verification failed
     */
    public ResponseObject execute() throws MobileShopException, HttpStatusException, SignatureException, IOException
    {
        // Authentication and prepare() run before the output stream is opened or the connection is
        // made, because request headers cannot be changed after connecting.
        if (needsAuthentication())
        {
            applyAuthentication();
        }
        prepare();
        // Only POST and PUT with a non-null body write output. Every other case just connects,
        // even if requestBody is set.
        if ((connection.getRequestMethod().equals("POST") || connection.getRequestMethod().equals("PUT")) && requestBody != null)
        {
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "utf-8");
            // getOutputStream has already connected, so the request time is marked just before the
            // body is written.
            Clock.markRequestTime();
            writer.write(requestBody);
            writer.close();
        }
        else
        {
            Clock.markRequestTime();
            connection.connect();
        }
        // If readResponse throws, getResponse() keeps its previous value.
        response = readResponse(connection);
        return parseResponse(response);
    }

    public void disconnect()
    {
        if (connection != null)
        {
            connection.disconnect();
        }
    }

    protected BaseHttpResponse readResponse(HttpURLConnection connection) throws HttpStatusException, SignatureException, IOException
    {
        BaseHttpResponse response = new BaseHttpResponse(connection);
        // The status, headers and body are all read by the constructor above, so disconnecting
        // here loses nothing.
        connection.disconnect();

        // Order matters: an error status throws before verification, and the server time and
        // dynamic-content flag are only updated for responses that pass both checks.
        validateStatus(response);

        verifyResponse(response);

        updateServerTimeOffset(response);

        // The stored flag is only overwritten if the server sends this header.
        String dynamicRequiredHeader = response.getHeader("X-Eos-Dynamic-Content-Required");
        if (dynamicRequiredHeader != null)
        {
            // Only "1" stores true; any other value present stores false.
            boolean dynamicDataRequired = "1".equalsIgnoreCase(dynamicRequiredHeader);

            MobileShopSession.setDynamicContentRequired(context, dynamicDataRequired);
        }
        return response;
    }

    /**
     * Verifies the server's response and throws an exception when the verification fails.
     *
     * @param response the response to verify
     */
    protected abstract void verifyResponse(BaseHttpResponse response) throws SignatureException;

    protected abstract void applyAuthentication() throws MobileShopException;

    protected abstract void configureConnection(HttpURLConnection connection);

    protected abstract boolean needsAuthentication();

    /**
     * Response is parsed and wrapped into {@link ResponseObject} object.
     *
     * @param response response base data object
     * @return constructed object
     */
    protected abstract ResponseObject parseResponse(BaseHttpResponse response);

    /**
     * Runs operation(s) prior to request time.
     */
    protected abstract void prepare();

    /**
     * Checks current response status code. If the error has occurred throws HttpStatusException error.
     * It's call-back for sub-class request handler.
     *
     * @param response current response data object
     * @throws HttpStatusException - error status code
     */
    protected abstract void validateStatus(BaseHttpResponse response) throws HttpStatusException;

    protected Context getContext()
    {
        return context;
    }

    public BaseHttpResponse getResponse()
    {
        return response;
    }
}
