/*
 * Downloads a resource from a given URL straight into a target file instead of parsing a body.
 * readResponse replaces the usual response handling: it records the status, passes an unauthorized
 * status to handleAuthFailure, then streams the body into targetFile and remembers the resulting
 * path. Callers read that path through getFilePath after the request has run.
 */
package de.rendavia.mticket.request.resource;

import android.content.Context;

import de.rendavia.mticket.network.ResponseHeaders;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.HtaccessGetRequest;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.services.resources.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ResourceDownloadRequest extends HtaccessGetRequest
{
    /**
     * The file the downloaded stream is written to.
     */
    private final File targetFile;

    /**
     * The path returned by {@link FileUtils#writeStreamToFile} after the download was written.
     */
    private String filePath = null;

    public ResourceDownloadRequest( final Context context, final URL url, final File file )
    {
        super( context, url );
        this.targetFile = file;
    }

    @Override
    protected Object parseResponse( final BaseHttpResponse response )
    {
        // Always null, because the downloaded content is on disk, not in a parsed object.
        return null;
    }

    @Override
    protected BaseHttpResponse readResponse( final HttpURLConnection connection ) throws IOException
    {
        final HttpResponseStatus status = new HttpResponseStatus();
        status.setStatusCode( connection.getResponseCode() );
        status.setStatusCodeMessage( connection.getResponseMessage() );
        final ResponseHeaders headers = new ResponseHeaders( connection.getHeaderFields() );

        if( status.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED ) {
            handleAuthFailure();
        }
        // HttpURLConnection.getInputStream throws IOException for error statuses, in which case
        // filePath keeps its previous value, which is null for a fresh request.
        filePath = FileUtils.writeStreamToFile( connection.getInputStream(), targetFile, true );
        return null;
    }

    public String getFilePath()
    {
        return filePath;
    }

    @Override
    protected boolean needsAuthentication()
    {
        return true;
    }
}
