/*
 * Shared helpers for driving the app under Robolectric. launch builds MainTabActivity through
 * setup and waits for the drawer's adapter; openTab uses launch and then taps a drawer row by its
 * tab id. waitFor polls a condition while running the main looper, and findText searches the
 * visible views depth-first by their text. Robolectric's main looper runs only when it is idled,
 * so every helper that expects the UI to change idles it.
 */
package de.allavan.uptrade.android.testing;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import de.allavan.uptrade.android.galtador.activity.tabs.MainTab;
import de.allavan.uptrade.android.galtador.activity.tabs.MainTabActivity;
import de.allavan.uptrade.android.galtador.schwabenbund.R;

/**
 * TEST SUPPORT: the host app as a user reaches it: started from the launcher intent, a tab chosen
 * in the drawer, a bounded wait for background work, a view found by its text.
 */
public final class HostApp {

    private HostApp() {
    }

    /** The intent the launcher starts the app with. */
    public static Intent launcherIntent() {
        // The fixed package name together with MainTabActivity's class name addresses the same
        // component that the launcher starts.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("de.allavan.uptrade.android.galtador.schwabenbund", MainTabActivity.class.getName());
    }

    /** Starts MainTabActivity from the launcher intent and waits until the drawer lists the tabs. */
    public static MainTabActivity launch() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, launcherIntent()).setup().get();
        ListView drawer = activity.findViewById(R.id.drawer_listview);
        // The drawer's adapter is set after setup; the result of the wait is ignored, and openTab
        // would fail on a null adapter.
        waitFor(() -> drawer.getAdapter() != null);
        return activity;
    }

    /** Launches the app and taps the tab's row in the drawer. */
    public static MainTabActivity openTab(String tabId) {
        MainTabActivity activity = launch();
        ListView drawer = activity.findViewById(R.id.drawer_listview);
        // Only the tabs listed at this moment are searched, so a menu tab from the manifest may
        // not be there yet; a missing id ends in an AssertionError.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((MainTab) drawer.getAdapter().getItem(i)).tabId.equals(tabId)) {
                drawer.performItemClick(drawer.getChildAt(i), i, i);
                // Runs the tab switch the click posted, before the activity is returned.
                ShadowLooper.idleMainLooper();
                return activity;
            }
        }
        throw new AssertionError("no tab " + tabId + " in the drawer");
    }

    /** Runs the main looper until the condition holds, at most 10 s; returns whether it held. */
    public static boolean waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, because background threads need real time to run. Each
        // round sleeps 50 ms and then idles the looper to run what they posted, so a condition
        // that becomes true after 120 ms is seen on the third check.
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait counts as failed.
                Thread.currentThread().interrupt();
                return false;
            }
            ShadowLooper.idleMainLooper();
        }
        return true;
    }

    /** The first shown TextView below the view whose text contains the text, or null. */
    public static TextView findText(View view, String text) {
        // A view that is INVISIBLE or GONE hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is a substring, not whole text, and the first match in pre-order is returned.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
