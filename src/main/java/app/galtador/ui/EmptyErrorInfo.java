/*
 * Null object for ErrorInfo, whose isReal always returns false.
 */
package app.galtador.ui;

class EmptyErrorInfo extends ErrorInfo {
    @Override
    public final boolean isReal() {
        return false;
    }
}
