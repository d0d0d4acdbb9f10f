/*
 * GET request authenticated with HTTP Basic credentials that are looked up for the request URL in
 * the local database. applyAuthentication, which execute calls when needsAuthentication returns
 * true, stores the chosen entry in htaccessEntry; validateStatus later reads that field on a 401
 * to pick which warning to log. Such warnings go to LogCat and, as GELF log messages, into
 * LogStorage. prepare and verifyResponse do nothing, so any response that passes validation goes
 * straight to parseResponse.
 */
package de.rendavia.mticket.request;

import android.content.Context;
import android.util.Base64;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.exception.HttpStatusException;
import de.rendavia.mticket.model.log.GelfLogMessage;
import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.model.manifest.HtaccessEntry;
import de.rendavia.mticket.peer.LogStorage;
import de.rendavia.mticket.peer.manifest.HtaccessStorage;

import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

public abstract class HtaccessGetRequest<T> extends BaseHttpRequest<T>
{

    private HtaccessEntry htaccessEntry;

    public HtaccessGetRequest(Context context, URL url)
    {
        super(context, url);
    }

    @Override
    protected void configureConnection(HttpURLConnection connection)
    {
        try
        {
            connection.setRequestMethod("GET");
        }
        catch (ProtocolException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void validateStatus(BaseHttpResponse response) throws HttpStatusException
    {
        int statusCode = response.getStatus().getStatusCode();
        // Only 200 and 401 pass without an exception; a 401 is logged but not thrown, so parsing
        // still runs on the unauthorized response.
        switch (statusCode)
        {
            case HttpResponseStatus.OK:
                break;
            case HttpResponseStatus.UNAUTHORIZED:
                handleAuthFailure();
                break;
            default:
                throw new HttpStatusException(response);
        }
    }

    protected void handleAuthFailure()
    {
        // htaccessEntry stays null when applyAuthentication found no entry or was never called.
        if (htaccessEntry == null)
        {
            logMissingHtaccessStorageEntry();
        }
        else
        {
            logWrongHtaccessStorageEntry();
        }
    }

    private void logWrongHtaccessStorageEntry()
    {
        LogCat.e("BaseHttpRequest", "logWrongHtaccessStorageEntry() Authentication failed! The HtaccessStorageEntry for the host "
                + htaccessEntry.getHost() + " seems to be wrong");
        LogMessage logMessage = new GelfLogMessage(GelfLogMessage.Level.LEVEL_WARNING, "Wrong HtaccessStorageEntry", getContext());
        // The logged message includes host, username and realm of the entry but not its password.
        logMessage.setMessage("Wrong HtaccessStorageEntry for uri " + url.toString() + " host=" + htaccessEntry.getHost()
                + ", username= " + htaccessEntry.getUsername() + ", realm= " + htaccessEntry.getRealm());
        DatabaseProvider p = DatabaseProvider.getInstance(getContext());
        LogStorage storage = new LogStorage(p);
        storage.insert(logMessage);
    }

    private void logMissingHtaccessStorageEntry()
    {
        LogCat.e("BaseHttpRequest", "logMissingHtaccessStorageEntry() Authentication failed! No HtaccessStorageEntries available for "
                + url.toString());
        LogMessage logMessage = new GelfLogMessage(GelfLogMessage.Level.LEVEL_WARNING, "Found no HtaccessStorageEntries", getContext());
        logMessage.setMessage("Found no HtaccessStorageEntries for uri " + url.toString());
        DatabaseProvider p = DatabaseProvider.getInstance(getContext());
        LogStorage storage = new LogStorage(p);
        storage.insert(logMessage);
    }

    @Override
    protected void applyAuthentication()
    {
        HtaccessStorage htaccessStorage = new HtaccessStorage(DatabaseProvider.getInstance(getContext()));
        // The lookup result is cast to an ArrayList; an empty result means no Authorization header
        // is sent.
        ArrayList<HtaccessEntry> entrys = (ArrayList<HtaccessEntry>) htaccessStorage.findByUrl(url);

        if (entrys.size() > 0)
        {
            // the first matching entry is used for http basic auth
            htaccessEntry = entrys.get(0);

            String credentials = htaccessEntry.getUsername() + ":" + htaccessEntry.getPassword();
            // NO_WRAP keeps the Base64 value on one line, because a line break would split the
            // header value.
            String encoding = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
            connection.setRequestProperty("Authorization", "Basic " + encoding);
        }
    }

    @Override
    protected void prepare()
    {
    }

    @Override
    protected void verifyResponse(BaseHttpResponse response)
    {
    }
}
