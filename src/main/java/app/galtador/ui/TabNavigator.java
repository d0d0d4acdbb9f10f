package app.galtador.ui;

/**
 * Marker interface.
 */
public interface TabNavigator {}
