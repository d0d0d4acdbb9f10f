/*
 * Basic authentication record that Gson fills from the manifest by field name and that also
 * carries a local storage id. Because the id is transient, Gson neither reads nor writes it, and
 * it stays 0 until setId is called. Protocol, port, host and realm together tell which server
 * challenge the username and password answer.
 */
package de.rendavia.mticket.model.manifest;

/**
 * HTTP basic authentication credentials for one protocol, port, host and realm, delivered by the
 * manifest and kept in the htaccess storage.
 */
public class HtaccessEntry {

    private transient int id;
    private String protocol;
    /**
     * Held as an int, so a missing "port" reads as 0.
     */
    private int port;
    private String host;
    private String realm;
    private String username;
    private String password;

    public HtaccessEntry() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
