/*
 * Receives a route result, a failure code or a progress value.
 */
package app.galtador.ui;

public interface RouteCallback {

    void onResult(Route route);

    void onFailure(int code);

    void onProgress(int value);
}
