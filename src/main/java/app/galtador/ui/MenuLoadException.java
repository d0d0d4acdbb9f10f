/*
 * Checked exception for failed content loads; MapFile.download uses the form with a cause to keep
 * the last IOException.
 */
package app.galtador.ui;

/**
 * Thrown when a content entry (the menu, a map file) cannot be read or downloaded.
 */
public class MenuLoadException extends Exception {

    public MenuLoadException(String message) {
        super(message);
    }

    public MenuLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
