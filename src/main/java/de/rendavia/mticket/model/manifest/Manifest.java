/*
 * Gson model of the manifest answer, filled by field name, so its JSON keys are holidays,
 * semesters, htaccess, tconnect_servers and anonymous_type. Each list is null when its key is
 * missing, and nothing here checks or copies the values.
 */
package de.rendavia.mticket.model.manifest;

import de.rendavia.mticket.model.tconnect.TConnectServer;

import java.util.Date;
import java.util.List;

/**
 * Answer of the manifest request: the configuration the manifest sync stores locally (holidays,
 * semesters, htaccess credentials, T-Connect servers) and the anonymous purchase type.
 */
public class Manifest {

    private List<Date> holidays;
    private List<SemesterEntry> semesters;
    private List<HtaccessEntry> htaccess;
    private List<TConnectServer> tconnect_servers;
    /**
     * Kept as the raw string the server sends; no value is interpreted here.
     */
    private String anonymous_type;

    public Manifest() {
    }

    public List<Date> getHolidays() {
        return holidays;
    }

    public List<SemesterEntry> getSemesters() {
        return semesters;
    }

    public List<HtaccessEntry> getHtaccess() {
        return htaccess;
    }

    public List<TConnectServer> getTConnectServers() {
        return tconnect_servers;
    }

    public String getAnonymousType() {
        return anonymous_type;
    }
}
