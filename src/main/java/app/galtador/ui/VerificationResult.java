/*
 * An immutable pair of the route a verification produced and its RouteResult, both set once in the
 * constructor and returned unchanged.
 */
package app.galtador.ui;

/**
 * The outcome of one verification request: the answered route, or Route.EMPTY with the reason it
 * failed.
 */
public final class VerificationResult {

    private final Route route;
    private final RouteResult result;

    public VerificationResult(Route route, RouteResult result) {
        this.route = route;
        this.result = result;
    }

    public Route getRoute() {
        return route;
    }

    /**
     * Null for an answered route.
     */
    public RouteResult getResult() {
        return result;
    }
}
