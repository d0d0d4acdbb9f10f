/*
 * POST request without authentication whose result is the raw response body cast to T. The
 * constructor overrides the redirect flag the base constructor sets to true, so callers choose
 * whether redirects are followed.
 */
package de.rendavia.mticket.request;

import android.content.Context;

import java.net.URL;

public class FollowRedirectPostRequest<T> extends PostRequest
{
    public FollowRedirectPostRequest(Context context, URL url, String requestBody, String contentType, boolean allowRedirect)
    {
        super(context, url, requestBody, contentType);
        this.connection.setInstanceFollowRedirects(allowRedirect);
    }

    @Override
    protected void applyAuthentication()
    {
    }

    @Override
    protected boolean needsAuthentication()
    {
        return false;
    }

    @Override
    protected T parseResponse(BaseHttpResponse response)
    {
        return (T) response.getBody();
    }
}
