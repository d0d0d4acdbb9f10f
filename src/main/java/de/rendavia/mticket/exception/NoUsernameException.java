/*
 * Checked exception with a fixed message; it takes no arguments.
 */
package de.rendavia.mticket.exception;

/**
 * The session holds no username.
 */
public class NoUsernameException extends Exception {

    public NoUsernameException() {
        super("No username in session");
    }
}
