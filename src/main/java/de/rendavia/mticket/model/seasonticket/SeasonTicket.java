/*
 * Pairs a ticket guid with its SeasonTicketConfig through plain getters and setters. toString
 * nests the config's own text, which is that config serialized to JSON by Gson.
 */
package de.rendavia.mticket.model.seasonticket;

public class SeasonTicket
{
    private String guid;
    private SeasonTicketConfig config;

    public String getGuid() {
        return guid;
    }

    @Override
    public String toString() {
        return "SeasonTicket{" +
                "guid='" + guid + '\'' +
                ", config=" + config +
                '}';
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public SeasonTicketConfig getConfig() {
        return config;
    }

    public void setConfig(SeasonTicketConfig config) {
        this.config = config;
    }
}
