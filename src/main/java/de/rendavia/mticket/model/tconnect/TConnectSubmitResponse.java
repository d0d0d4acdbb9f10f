/*
 * Read-only answer holding the access token; getAccessToken returns null when none was set, so
 * callers must check it.
 */
package de.rendavia.mticket.model.tconnect;

/**
 * Answer of the T-Connect submit request; the token is missing when none was issued.
 */
public class TConnectSubmitResponse {

    private String access_token;

    public TConnectSubmitResponse() {
    }

    public String getAccessToken() {
        return access_token;
    }
}
