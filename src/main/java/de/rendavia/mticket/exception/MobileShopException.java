/*
 * Checked exception that carries only a caller-given message, with no cause or status code of its
 * own.
 */
package de.rendavia.mticket.exception;

/**
 * A request cannot be made in the current session state, e.g. authentication is required but no
 * credentials are stored, or a confirmation is missing.
 */
public class MobileShopException extends Exception {

    public MobileShopException(String message) {
        super(message);
    }
}
