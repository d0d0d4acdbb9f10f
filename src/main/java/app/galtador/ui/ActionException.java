/*
 * A checked exception that carries a message and, optionally, the cause of a failed app action.
 */
package app.galtador.ui;

/**
 * Thrown when an action of the app (a content load, a config lookup, an app link) fails.
 */
public class ActionException extends Exception {

    public ActionException(String message) {
        super(message);
    }

    public ActionException(String message, Throwable cause) {
        super(message, cause);
    }
}
