package app.galtador.ui;

/**
 * Thrown when the specified tab is not found within this tab manager.
 */
public final class TabNotFoundException extends NavigationException {
}
