/*
 * Immutable holder of a failure's message, set once in the constructor; RouteVerifier creates it
 * for refused, failed and unreachable requests.
 */
package app.galtador.ui;

/**
 * Why a journey request failed: the content server's message, or null when the server could not
 * be reached.
 */
public final class RouteResult {

    private final String errorMessage;

    public RouteResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
