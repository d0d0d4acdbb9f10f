/*
 * Holds one HTTP outcome as a status, headers and body, built from a finished HttpURLConnection,
 * from explicit parts, from a Throwable mapped onto a synthetic status code, or from a Parcel. The
 * connection and explicit-parts constructors set the status and headers before calling
 * processBody, because processBody needs the status code and the Content-Type header. For any
 * non-200 response with a JSON body, a top-level string field "message" becomes the status's
 * server message. Instances can cross Android component boundaries as Parcelables, with status,
 * headers and body written in a fixed order.
 */
package de.rendavia.mticket.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.exception.HttpStatusException;
import de.rendavia.mticket.exception.SignatureException;
import de.rendavia.mticket.network.HttpHeaders;
import de.rendavia.mticket.network.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class BaseHttpResponse implements Parcelable
{
    /**
     * Rebuilds instances through the private Parcel constructor, which reads fields in the same
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator<BaseHttpResponse> CREATOR = new Parcelable.Creator<BaseHttpResponse>()
    {
        @Override
        public BaseHttpResponse createFromParcel(Parcel in)
        {
            return new BaseHttpResponse(in);
        }

        @Override
        public BaseHttpResponse[] newArray(int size)
        {
            return new BaseHttpResponse[size];
        }
    };
    private HttpResponseStatus status;
    private HttpHeaders headers;
    private String body;

    public BaseHttpResponse(HttpResponseStatus status, HttpHeaders headers, String body)
    {
        this.status = status;
        this.headers = headers;
        processBody(body);
    }

    /**
     * Status and headers are read first because the status code decides which stream holds the
     * body. An IOException while reading the body is only logged and leaves body null. A failure
     * to get the response code still leaves this constructor, undeclared, because
     * HttpResponseStatus rethrows it unwrapped.
     */
    public BaseHttpResponse(HttpURLConnection connection)
    {
        readStatus(connection);
        readHeaders(connection);
        String body = null;
        InputStream in = null;
        try
        {
            // Codes below 400 read the normal stream and codes of 400 or more read the error
            // stream; e.g. 302 uses getInputStream and 404 uses getErrorStream.
            if (status.getStatusCode() < HttpResponseStatus.BAD_REQUEST)
            {
                in = connection.getInputStream();
            }
            else
            {
                in = connection.getErrorStream();
            }

            body = StreamUtils.readToString(in);

        }
        catch (IOException e)
        {
            LogCat.stackTrace("BaseHttpResponse", e.getClass().getSimpleName() + " while reading input stream. " + e.getMessage(), e);
        }
        finally
        {
            // Closing in finally releases the stream even when reading failed; a failed close is
            // only logged.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException ex)
                {
                    LogCat.stackTrace("BaseHttpResponse", ex);
                }
            }
        }

        processBody(body);
    }

    /**
     * Converts a failure into a response. An HttpStatusException already carries a real response,
     * so its status, headers and body are copied and the method returns before setException. Every
     * other type gets a synthetic code and keeps the throwable on the status, with headers and
     * body left null.
     */
    public BaseHttpResponse(Throwable throwable)
    {
        if (throwable instanceof HttpStatusException)
        {
            status = ((HttpStatusException) throwable).getResponse().getStatus();
            headers = ((HttpStatusException) throwable).getResponse().getHeaders();
            body = ((HttpStatusException) throwable).getResponse().getBody();
            return;
        }
        else if (throwable instanceof ConnectException)
        {
            status = new HttpResponseStatus(HttpResponseStatus.NETWORK_CONNECTION_TIMEOUT);
        }
        else if (throwable instanceof SocketTimeoutException)
        {
            status = new HttpResponseStatus(HttpResponseStatus.NETWORK_SOCKET_TIMEOUT);
        }
        else if (throwable instanceof SSLException)
        {
            // SSL errors share the socket-timeout code, so only getException on the status tells
            // the two apart.
            status = new HttpResponseStatus(HttpResponseStatus.NETWORK_SOCKET_TIMEOUT);
        }
        else if (throwable instanceof SignatureException)
        {
            status = new HttpResponseStatus(HttpResponseStatus.INVALID_SIGNATURE);
        }
        else if (throwable instanceof UnknownHostException)
        {
            status = new HttpResponseStatus(HttpResponseStatus.NETWORK_UNREACHABLE);
        }
        else
        {
            status = new HttpResponseStatus(HttpResponseStatus.UNKNOWN_ERROR);
        }
        status.setException(throwable);
    }

    // parcelable
    private BaseHttpResponse(Parcel in)
    {
        // Must read status, the headers bundle and body in exactly the order writeToParcel writes
        // them.
        status = in.readParcelable(HttpResponseStatus.class.getClassLoader());
        headers = new HttpHeaders(in.readBundle(BaseHttpResponse.class.getClassLoader()));
        body = in.readString();
    }

    private void readHeaders(HttpURLConnection connection)
    {
        headers = new HttpHeaders(connection.getHeaderFields());
    }

    private void readStatus(HttpURLConnection connection)
    {
        status = new HttpResponseStatus(connection);
    }

    /**
     * Stores the body and, only for codes other than 200, tries to extract a message. E.g. a 404
     * with Content-Type "application/json; charset=utf-8" and body {"message":"Not found"} yields
     * the server message Not found. JSON parse errors are logged and leave the message null.
     */
    private void processBody(String body)
    {
        this.body = body;
        if (status.getStatusCode() != HttpResponseStatus.OK)
        {
            String message = null;
            String contentType = getHeader("Content-Type");
            // startsWith accepts a content type that carries parameters after the media type, such
            // as a charset.
            if (this.body != null && this.body.length() > 0 && contentType != null && contentType.startsWith("application/json"))
            {
                try
                {
                    JsonParser parser = new JsonParser();
                    JsonElement jsonBody = parser.parse(this.body);
                    if (jsonBody.isJsonObject())
                    {
                        JsonObject obj = jsonBody.getAsJsonObject();
                        if (obj.has("message"))
                        {
                            JsonElement msgElement = obj.get("message");
                            if (msgElement.isJsonPrimitive())
                            {
                                JsonPrimitive msgPrimitive = msgElement.getAsJsonPrimitive();
                                if (msgPrimitive.isString())
                                    message = msgPrimitive.getAsString();
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    LogCat.stackTrace("BaseHttpResponse", "getErrorMessageFromServer() parsing of json body failed", e);
                }
            }
            // A non-200 response overwrites the status's default empty server message, with null
            // when nothing was extracted; a 200 keeps the default.
            status.setServerMessage(message);
            if (status.hasServerMessage())
                LogCat.w("BaseHttpResponse", "Server responds with: " + status.getServerMessage());
        }
    }

    public String getBody()
    {
        return body;
    }

    public HttpResponseStatus getStatus()
    {
        return this.status;
    }

    /**
     * Returns null when the header is absent or when headers is null, as after the Throwable
     * constructor.
     */
    public String getHeader(String name)
    {
        if (headers != null && headers.contains(name))
        {
            return headers.get(name);
        }
        return null;
    }

    public HttpHeaders getHeaders()
    {
        return headers;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order here is the contract the Parcel constructor reads back.
        dest.writeParcelable(status, 0);
        dest.writeBundle(headers.toBundle());
        dest.writeString(body);
    }

}
