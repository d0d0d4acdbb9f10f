/*
 * Checked exception that carries a message and the parse failure as its cause.
 */
package app.galtador.ui;

/**
 * Thrown by {@link JsonMapper} when a JSON text does not match the requested type.
 */
public class JsonReadException extends Exception {

    public JsonReadException(String message, Throwable cause) {
        super(message, cause);
    }
}
