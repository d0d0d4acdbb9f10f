/*
 * Checked exception that holds only the message passed in by the thrower, with no cause.
 */
package de.rendavia.mticket.exception;

/**
 * The X-Api-Signature of a response does not match the signature computed over it.
 */
public class SignatureException extends Exception {

    public SignatureException(String message) {
        super(message);
    }
}
