/*
 * Read-only answer holding the access token together with the customer's username, first name and
 * last name. The snake_case fields are read back through camelCase getters and stay null unless
 * set.
 */
package de.rendavia.mticket.model.tconnect;

/**
 * Answer of the T-Connect query request: the access token and the customer it belongs to.
 */
public class TConnectAuthResponse {

    private String access_token;
    private String username;
    private String first_name;
    private String last_name;

    public TConnectAuthResponse() {
    }

    public String getAccessToken() {
        return access_token;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }
}
