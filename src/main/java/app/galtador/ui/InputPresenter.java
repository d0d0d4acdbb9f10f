/*
 * Coordinates a point input. The owner sets controllers, cache and targets, calls initialize to
 * read the first point from the source, then attach and detach with the root view. accepts polls
 * every controller, and choose sends a point through the overridable onPointChosen to the
 * callback. The options menu adds a "my location" item that chooses the device's last known
 * position as a LocationOption.
 */
package app.galtador.ui;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A point input: its controllers (typed search, filters) attached to its views, a "my location"
 * menu item, and the point the user chose, handed to the callback target (or to a subclass).
 */
public class InputPresenter {

    private final Context context;
    private ResultCache<Object> cache;
    /**
     * Starts empty, so accepts returns true and attach does nothing until controllers are set;
     * setControllers keeps the list it is given, not a copy.
     */
    private List<InputController> controllers = new ArrayList<>();
    private PointSource source;
    private PointCallback callback;
    private RouteOption initialPoint;

    public InputPresenter(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    public final void setCache(ResultCache<Object> cache) {
        this.cache = cache;
    }

    public final ResultCache<Object> getCache() {
        return cache;
    }

    public final void setControllers(List<InputController> controllers) {
        this.controllers = controllers;
    }

    /**
     * Where the first point comes from and where chosen points go; either may be null.
     */
    public final void setTargets(PointSource source, PointCallback callback) {
        this.source = source;
        this.callback = callback;
    }

    /**
     * Reads the first point from the source.
     */
    public final void initialize() {
        // Must run after setTargets. Without a source the initial point is null, and calling this
        // again reads the source again.
        initialPoint = (source != null) ? source.getPoint() : null;
    }

    public final RouteOption getInitialPoint() {
        return initialPoint;
    }

    public final void attach(View root) {
        for (InputController controller : controllers) {
            controller.attach(this, root);
        }
    }

    public final void detach(View root) {
        for (InputController controller : controllers) {
            controller.detach(root);
        }
    }

    /**
     * Whether every controller takes the point.
     */
    public final boolean accepts(RouteOption point) {
        // Stops at the first refusal. With no controllers every point is accepted, null included.
        for (InputController controller : controllers) {
            if (!controller.accepts(point)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The user chose a point.
     */
    public final void choose(RouteOption point) {
        // choose is final, so subclasses override onPointChosen instead; every chosen point passes
        // through it.
        onPointChosen(point);
    }

    /**
     * Hands the point to the callback target.
     */
    protected void onPointChosen(RouteOption point) {
        // With no callback a chosen point is dropped unless a subclass handles it.
        if (callback != null) {
            callback.onPoint(point);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, R.id.action_my_location, Menu.NONE, R.string.my_location);
        return true;
    }

    /**
     * "My location" chooses the device's last known position.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items are left to the caller. A context that is not an Activity cannot look up the
        // location, so the item is then not handled either.
        if (item.getItemId() != R.id.action_my_location || !(context instanceof Activity)) {
            return false;
        }
        Location location = RoutePlanFragment.lastLocation((Activity) context);
        if (location == null) {
            // With no known position the user is told and nothing is chosen, but the item still
            // counts as handled.
            Toast.makeText(context, R.string.my_location_unknown, Toast.LENGTH_LONG).show();
        } else {
            // Longitude is passed before latitude, the order this code uses for GeoPoint.
            choose(new LocationOption(context.getString(R.string.my_location),
                    new GeoPoint(location.getLongitude(), location.getLatitude())));
        }
        return true;
    }
}
