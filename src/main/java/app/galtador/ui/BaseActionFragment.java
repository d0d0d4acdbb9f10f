/*
 * Not a fragment itself: a subclass implements navigate and opens its fragment through the
 * navigator set beforehand, using the stored request and timetable routes.
 */
package app.galtador.ui;

import androidx.fragment.app.Fragment;

/**
 * A step that opens a fragment for a journey search on the tab of the navigator it is given: it
 * holds the search (the request) and its answer (the timetable).
 */
public abstract class BaseActionFragment {

    /**
     * Must be set before navigate opens anything, because showFragment calls it without a null
     * check.
     */
    private FragmentNavigator navigator;
    /**
     * Both routes start as Route.EMPTY rather than null.
     */
    private Route request = Route.EMPTY;
    private Route timetable = Route.EMPTY;

    public abstract void navigate();

    public final void setNavigator(FragmentNavigator navigator) {
        this.navigator = navigator;
    }

    public final Route getRequest() {
        return request;
    }

    public final void setRequest(Route request) {
        this.request = request;
    }

    public final Route getTimetable() {
        return timetable;
    }

    public final void setTimetable(Route timetable) {
        this.timetable = timetable;
    }

    protected final void showFragment(Fragment fragment) {
        navigator.showFragment(fragment);
    }
}
