/*
 * Gson model of a password change answer, filled by field name. The has methods treat null and
 * empty strings alike, so callers test hasMessage or hasUsername before they show or store the
 * value. The error flag and the errors list are separate fields, so error may be true while errors
 * is null.
 */
package de.rendavia.mticket.model.password;

import de.rendavia.mticket.model.error.ErrorAction;
import de.rendavia.mticket.model.price.PriceError;

import java.util.List;

/**
 * Answer of a password change: an error flag with field errors, or a message and the (possibly
 * new) username; an action of type "LOGOUT" asks the app to log out.
 */
public class PasswordChangeResult {

    private boolean error;
    private List<PriceError> errors;
    private String message;
    private String username;
    private ErrorAction action;

    public PasswordChangeResult() {
    }

    public boolean isError() {
        return error;
    }

    public List<PriceError> getErrors() {
        return errors;
    }

    public boolean hasMessage() {
        return message != null && !message.isEmpty();
    }

    public String getMessage() {
        return message;
    }

    public boolean hasUsername() {
        return username != null && !username.isEmpty();
    }

    public String getUsername() {
        return username;
    }

    public ErrorAction getAction() {
        return action;
    }
}
