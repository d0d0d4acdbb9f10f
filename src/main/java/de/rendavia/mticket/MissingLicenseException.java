/*
 * Unchecked, so callers need not declare it; feature "x" gives the message "No licence for: x".
 */
package de.rendavia.mticket;

/**
 * Thrown when the licence of the active backend does not include a feature that was asked for.
 * The message names the feature.
 */
public class MissingLicenseException extends RuntimeException {

    public MissingLicenseException(String feature) {
        super("No licence for: " + feature);
    }
}
