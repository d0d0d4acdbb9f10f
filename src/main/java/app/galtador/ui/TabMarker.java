package app.galtador.ui;

/**
 * Marker interface.
 */
public interface TabMarker {}
