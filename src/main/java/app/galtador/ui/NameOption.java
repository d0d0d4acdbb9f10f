/*
 * Builds a route option of the name type that carries only the typed name; its other fields stay
 * null.
 */
package app.galtador.ui;

/**
 * A typed name; the content server resolves it to a station, or offers candidates when several
 * stations match.
 */
public final class NameOption extends RouteOption {

    public NameOption(String name) {
        super(TYPE_NAME, null, name, null, null);
    }
}
