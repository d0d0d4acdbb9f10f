/*
 * Opens one of two screens depending on the stored mode: a non-zero mode shows a route list given
 * the current request, and zero shows a timetable controller given the current timetable.
 */
package app.galtador.ui;

public final class ActionPage extends BaseActionFragment implements ActionPageContract {
    private int mode;

    @Override
    public final void navigate() {
        if(mode != 0) {
            final RouteListFragment routeList = new RouteListFragment();
            routeList.setRequest(this.getRequest());
            showFragment(routeList);
        } else {
            final TimetableController controller = new TimetableController();
            controller.setTimetable(this.getTimetable());
            showFragment(controller);
        }
    }

    @Override
    public final void setMode(final int mode) {
        this.mode = mode;
    }
}
