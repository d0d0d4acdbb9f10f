/*
 * Single callback that receives the presenter once it has been created.
 */
package app.galtador.ui;

/**
 * Handed by a {@link ComponentHost} to its sub-class, which calls it once the presenter exists.
 */
public interface StateMachine<T extends Presenter> {

    void onPresenterCreated(T presenter);
}
