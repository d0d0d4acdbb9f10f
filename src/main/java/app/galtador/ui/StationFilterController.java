/*
 * Input controller with no view work: attach and detach do nothing, and accepts filters only when
 * kind equals station.
 */
package app.galtador.ui;

import android.view.View;

/**
 * Lets only stations through when the input is for the kind "station"; any other kind takes
 * every point.
 */
public final class StationFilterController implements InputController {

    private final String kind;

    public StationFilterController(String kind) {
        this.kind = kind;
    }

    @Override
    public void attach(InputPresenter presenter, View root) {
    }

    @Override
    public void detach(View root) {
    }

    @Override
    public boolean accepts(RouteOption point) {
        // Calling equals on the literal makes a null kind pass every point.
        return !"station".equals(kind) || point instanceof StationOption;
    }
}
