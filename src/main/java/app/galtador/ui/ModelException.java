/*
 * Checked exception that may wrap a cause.
 */
package app.galtador.ui;

public final class ModelException extends Exception {
    public ModelException() {
    }

    public ModelException(Throwable throwable) {
        super(throwable);
    }
}
