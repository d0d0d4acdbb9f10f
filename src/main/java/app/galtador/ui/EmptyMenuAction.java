/*
 * Null menu action: perform calls no handler method, and isReal returns false.
 */
package app.galtador.ui;

class EmptyMenuAction extends MenuAction {
    @Override
    public final void perform(ActionHandler handler, MenuItem2 parentMenuItem) {
    }

    @Override
    public final boolean isReal() {
        return false;
    }
}
