/*
 * Unchecked exception carrying only a message, which the constructor passes straight to
 * RuntimeException with no cause.
 */
package de.rendavia.mticket.buyticket.product;

/**
 * Thrown when a product that hands its filter string to the integrating app finds no registered
 * ExternalProductReceiver, or none that handles the filter string. It marks an integration error
 * of the host app, so it is unchecked.
 */
public class FilterStringException extends RuntimeException {

    public FilterStringException(String message) {
        super(message);
    }
}
