/*
 * Null object for MenuItem2 whose isReal is false; findByKeys returns it when a key does not
 * resolve.
 */
package app.galtador.ui;

class EmptyMenuItem extends MenuItem2 {
    @Override
    public final boolean isReal() {
        return false;
    }
}
