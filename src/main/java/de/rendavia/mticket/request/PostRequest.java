/*
 * POST request that sends a string body and accepts only status 200. The base constructor calls
 * configureConnection, so method and output mode are set before setBody adds its headers, and the
 * body write in execute relies on output being enabled.
 */
package de.rendavia.mticket.request;

import android.content.Context;

import de.rendavia.mticket.exception.HttpStatusException;
import de.rendavia.mticket.exception.SignatureException;

import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public abstract class PostRequest<T> extends BaseHttpRequest<T>
{

    /**
     * The two-argument constructor leaves requestBody null, so execute connects without writing a
     * body unless a subclass calls setBody.
     */
    public PostRequest(Context context, URL url, String requestBody, String contentType)
    {
        super(context, url);
        setBody(requestBody, contentType);
    }

    public PostRequest(Context context, URL url)
    {
        super(context, url);
    }

    @Override
    protected void configureConnection(HttpURLConnection connection)
    {
        try
        {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
        }
        catch (ProtocolException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void validateStatus(BaseHttpResponse response) throws HttpStatusException
    {
        // Any other code, including 204 or a redirect that was not followed, becomes an
        // HttpStatusException.
        if (response.getStatus().getStatusCode() != HttpResponseStatus.OK)
        {
            throw new HttpStatusException(response);
        }
    }

    @Override
    protected void prepare()
    {
    }

    @Override
    protected void verifyResponse(BaseHttpResponse response) throws SignatureException
    {
    }

    protected void setBody(String requestBody, String contentType)
    {
        connection.setRequestProperty("Content-Type", contentType);
        // Content-Length counts encoded bytes under the platform default charset, not characters;
        // requestBody must not be null here.
        connection.setRequestProperty("Content-Length", String.valueOf(requestBody.getBytes().length));
        this.requestBody = requestBody;
    }
}
