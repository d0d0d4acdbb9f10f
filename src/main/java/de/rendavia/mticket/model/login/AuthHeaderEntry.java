/*
 * Gson wrapper whose JSON key "header" holds the AuthHeader; getAuthHeader returns it, or null if
 * absent.
 */
package de.rendavia.mticket.model.login;

/**
 * One authorization of a login answer; its header is sent with every authenticated request.
 */
public class AuthHeaderEntry {

    private AuthHeader header;

    public AuthHeaderEntry() {
    }

    public AuthHeader getAuthHeader() {
        return header;
    }
}
