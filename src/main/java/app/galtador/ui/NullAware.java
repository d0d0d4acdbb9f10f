/*
 * Marks models that report through isReal whether they hold actual content.
 */
package app.galtador.ui;

/**
 * Implemented by models that have an EMPTY stand-in; the stand-in answers false.
 */
public interface NullAware {
    boolean isReal();
}
