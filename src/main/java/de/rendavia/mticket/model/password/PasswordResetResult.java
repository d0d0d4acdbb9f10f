/*
 * Gson model with one field; message is null when the answer carries none.
 */
package de.rendavia.mticket.model.password;

/**
 * Answer of a password reset request: the message to show the customer.
 */
public class PasswordResetResult {

    private String message;

    public PasswordResetResult() {
    }

    public String getMessage() {
        return message;
    }
}
