package app.galtador.ui;

/**
 * What a list item belongs to (a connection, a station); items are built without one where it
 * does not matter.
 */
public interface Owner {
}
