/*
 * Drives the ticket library's screens from tests the way the host reaches them. show launches the
 * host, lets the caller make a library call on it, and opens the activity that call started
 * through TicketShop.open, so the new activity's syncs run as well. screen reads the fragment in
 * the content container, which the show tests compare by class. logIn and fill act on the open
 * screen's views, by id or by visible label, and fill uses firstOf's depth-first search to reach a
 * label's input. licence rebuilds and installs the stub's backend description, so it must run
 * before the library call it should affect.
 */
package de.allavan.uptrade.android.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

import app.galtador.ui.R;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.testing.TestBackend;
import de.rendavia.stub.backend.StubBackendConfig;

/**
 * TEST SUPPORT: the ticket library's screens as the host reaches them through a TickeosLibrary
 * call, the login form, server-made form fields filled by their label, and the stub backend with
 * changed licence flags.
 */
public final class TicketForms {

    private TicketForms() {
    }

    /** Makes the call from the launched host app and opens the TickeosActivity it starts. */
    public static TickeosActivity show(Consumer<Activity> call) {
        Activity host = HostApp.launch();
        call.accept(host);
        // Takes the activity start the call queued on the host and builds it through
        // TicketShop.open, which also runs the syncs the new activity starts.
        return TicketShop.open(shadowOf(host).getNextStartedActivity());
    }

    /** The screen shown in the activity's content. */
    public static Fragment screen(TickeosActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.tickeos_content);
    }

    /** Types into the login screen and taps its login button; waits until the answer is handled. */
    public static void logIn(TickeosActivity activity, String username, String password) {
        ((TextView) activity.findViewById(R.id.tv_username)).setText(username);
        ((TextView) activity.findViewById(R.id.tv_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        // The wait ends when the login button is enabled again, which is taken as the answer
        // having been handled. The wait's result is not checked here, so callers check the session
        // themselves, as the two-argument logIn does.
        HostApp.waitFor(() -> activity.findViewById(R.id.btn_login).isEnabled());
    }

    /** Logs in through the login screen the host opens. */
    public static void logIn(String username, String password) {
        logIn(show(host -> TickeosLibrary.showLoginScreen(host, true)), username, password);
        // Success is judged by the application's session, because the screen-driven logIn reports
        // nothing itself.
        if (!MobileShopSession.isFullyLoggedIn(RuntimeEnvironment.getApplication())) {
            throw new AssertionError("login of " + username + " failed");
        }
    }

    /** Types the value into the form field with the label. */
    public static void fill(Activity activity, String label, String value) {
        TextView labelView = HostApp.findText(activity.findViewById(R.id.tickeos_content), label);
        if (labelView == null) {
            throw new AssertionError("no field " + label);
        }
        // The input is searched for under the label's parent, so the label and its EditText must
        // share that parent. If no EditText is found there, firstOf returns null and setText
        // throws.
        firstOf((View) labelView.getParent(), EditText.class).setText(value);
    }

    /** The first view of the type in the tree, or null. */
    public static <T> T firstOf(View view, Class<T> type) {
        // The search is depth-first in child order, and the view itself is checked before its
        // children. A matching container therefore wins over a matching child, and the first
        // subtree with a match decides the result.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = firstOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached for a non-matching leaf, or for a group none of whose descendants match.
        return null;
    }

    /** Hands the registry the stub's backend with these licence flags changed. */
    public static void licence(String[] flags, boolean value) {
        // The JSON is built afresh on each call from the stub's config for the running stub's base
        // URL, not from the backend installed before.
        JsonObject json = StubBackendConfig.backendJson(TestApplication.backend().getBaseUrl());
        for (String flag : flags) {
            // addProperty overwrites a key already present, so a flag that was already in the
            // config, or named twice, ends up with value.
            json.addProperty(flag, value);
        }
        TestBackend.install(RuntimeEnvironment.getApplication(), new Gson().fromJson(json, Backend.class));
    }
}
