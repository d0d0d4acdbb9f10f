/*
 * Gson model of one authorization header, filled from the JSON keys name and value.
 */
package de.rendavia.mticket.model.login;

/**
 * One HTTP header (name and value) that authorizes the customer's requests.
 */
public class AuthHeader {

    private String name;
    private String value;

    public AuthHeader() {
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
