/*
 * Gson model of a login answer: authorizations lists one header entry per authorization and is
 * null when the key is missing.
 */
package de.rendavia.mticket.model.login;

import java.util.List;

/**
 * Answer of the login request (also carried Base64-encoded by the login done URL).
 */
public class LoginResponse {

    private List<AuthHeaderEntry> authorizations;

    public LoginResponse() {
    }

    public List<AuthHeaderEntry> getAuthorizations() {
        return authorizations;
    }
}
