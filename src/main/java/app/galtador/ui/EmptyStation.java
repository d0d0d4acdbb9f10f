/*
 * Placeholder Station used as Station.NULL; its isReal returns false.
 */
package app.galtador.ui;

class EmptyStation extends Station {
    @Override
    public final boolean isReal() {
        return false;
    }
}
