/*
 * Opens TickeosActivity the way the host does and makes the syncs it starts run inside the test.
 * open clears the manifest sync's static running flag, builds the activity, then drains the
 * started services with runSyncs. openDashboard uses open with the host's dashboard intent and
 * waits for the category text. tap climbs from a piece of visible text to the clickable view
 * holding it, then waits for the next screen's text, failing with a message that names both texts.
 */
package de.allavan.uptrade.android.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import de.allavan.uptrade.android.galtador.mobileshop.TickeosHelper;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.services.sync.manifest.ManifestSyncService;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;

/**
 * TEST SUPPORT: the ticket library as the host opens it: TickeosActivity from the host's dashboard
 * intent, the syncs it starts run as Android would run them, rows tapped by text.
 */
public final class TicketShop {

    private TicketShop() {
    }

    /** Opens the dashboard, runs the manifest sync it starts and waits until it lists the categories. */
    public static TickeosActivity openDashboard() {
        TickeosActivity activity = open(TickeosHelper.createDashboardIntent(new Bundle()));
        HostApp.waitFor(() -> HostApp.findText(activity.getWindow().getDecorView(), "Einzeltickets") != null);
        return activity;
    }

    /**
     * Opens TickeosActivity from an intent the host or the library built and runs the product and
     * ticket syncs it starts. A sync an earlier test in this class loader started but never ran is forgotten
     * first, as a new process would.
     */
    public static TickeosActivity open(Intent intent) {
        try {
            // The field is static and private, so it is reached by reflection and cleared before
            // the activity is built and can start a sync.
            Field running = ManifestSyncService.class.getDeclaredField("running");
            running.setAccessible(true);
            running.set(null, false);
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field stops the test here instead of letting it run with a
            // stale flag.
            throw new IllegalStateException(e);
        }
        TickeosActivity activity = Robolectric.buildActivity(TickeosActivity.class, intent).setup().get();
        // Runs after setup so the syncs queued by the application's start and by the activity's
        // creation are both handled.
        runSyncs();
        return activity;
    }

    /** Runs the product and ticket syncs started so far (the app's start starts the product sync). */
    public static void runSyncs() {
        Intent service;
        // The services run in the order they were started. Anything other than the two syncs is
        // taken off the queue without running.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(ManifestSyncService.class.getName())) {
                Robolectric.buildIntentService(ManifestSyncService.class, service).create().handleIntent();
            } else if (service.getComponent().getClassName().equals(TicketSyncService.class.getName())) {
                Robolectric.buildIntentService(TicketSyncService.class, service).create().handleIntent();
            }
        }
    }

    /** Taps the clickable row around the shown text and waits until the next screen shows the expected text. */
    public static void tap(TickeosActivity activity, String text, String expected) {
        View view = HostApp.findText(activity.getWindow().getDecorView(), text);
        // The text is often in a child of the row that carries the click listener, so the walk
        // goes up through the parents until it reaches a clickable view.
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        // Null means no view showed the text.
        if (view == null) {
            throw new AssertionError("nothing to tap at " + text);
        }
        view.performClick();
        // Fails when waitFor returns false, meaning the expected text never appeared within its
        // limit.
        if (!HostApp.waitFor(() -> HostApp.findText(activity.getWindow().getDecorView(), expected) != null)) {
            throw new AssertionError("no " + expected + " after tapping " + text);
        }
    }
}
