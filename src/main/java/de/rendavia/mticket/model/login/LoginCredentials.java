/*
 * Request body serialized by field name, which gives the JSON keys username and password.
 */
package de.rendavia.mticket.model.login;

/**
 * Body of the login request.
 */
public class LoginCredentials {

    private String username;
    private String password;

    public LoginCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
