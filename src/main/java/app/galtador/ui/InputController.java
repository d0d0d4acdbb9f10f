/*
 * Contract for a part of a point input: InputPresenter attaches and detaches each part with the
 * root view and asks it about every point.
 */
package app.galtador.ui;

import android.view.View;

/**
 * One part of a point input (the typed search, a filter): it is attached to the input's views and
 * may refuse points.
 */
public interface InputController {

    void attach(InputPresenter presenter, View root);

    void detach(View root);

    /**
     * Whether the input may take the point.
     */
    boolean accepts(RouteOption point);
}
