package de.rendavia.mticket;

import de.rendavia.mticket.model.manifest.HtaccessEntry;

import java.util.List;

/**
 * Receives the stored htaccess credentials that {@link HtaccessLookupTask} found for a URL.
 */
public interface HtaccessLookupListener {

    /**
     * @param htaccessEntries the credentials for the URL's protocol, host and port, may be empty
     */
    void enqueueDownload(List<HtaccessEntry> htaccessEntries);
}
