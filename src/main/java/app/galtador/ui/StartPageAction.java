/*
 * Turns StartSettings into a MainTabActivity intent: the start page number picks the tab name from
 * PAGES, and the optional point is put into a state bundle handed along with it.
 */
package app.galtador.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.allavan.uptrade.android.galtador.activity.tabs.MainTabActivity;

/**
 * Opens the main screen on a start page: 0 the timetable, 1 the departures, 2 the reports, 3 the
 * surroundings map. The point to show goes to the page's tab as its state, under "point".
 */
public final class StartPageAction {

    private static final String[] PAGES = {"timetable", "monitor", "reports", "surrounding"};

    private final StartSettings settings;

    private StartPageAction(StartSettings settings) {
        this.settings = settings;
    }

    public static StartPageAction create(StartSettings settings) {
        return new StartPageAction(settings);
    }

    public void execute(FragmentContext context) {
        Activity activity = context.getActivity();
        // Without an attached activity nothing can be started, so the action is dropped.
        if (activity == null) {
            return;
        }
        Bundle state = new Bundle();
        if (settings.getPointInfo() != null) {
            state.putParcelable("point", settings.getPointInfo());
        }
        // The start page indexes PAGES directly, so only 0 to 3 are valid; for example, 1 opens
        // the tab named monitor.
        Intent intent = MainTabActivity.createIntent(PAGES[settings.getStartPage()], state, true);
        activity.startActivity(intent);
    }
}
