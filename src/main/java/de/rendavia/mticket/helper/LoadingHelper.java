/*
 * Toggles two indicator views that a screen's layout may contain, looking them up by id under the
 * given root on every call.
 */
package de.rendavia.mticket.helper;

import android.view.View;

import de.rendavia.mticket.common.DeviceUtils;

import app.galtador.ui.R;

/**
 * Loading and connection indicators inside a screen's view.
 */
public class LoadingHelper {

    /**
     * Hides the screen's horizontal progress bar (R.id.progressbar_horizontal). Does nothing
     * without a view or bar.
     */
    public static void removeLoading(View root) {
        if (root == null) {
            return;
        }
        // findViewById also searches the descendants of root, and a layout without the bar is left
        // alone.
        View progress = root.findViewById(R.id.progressbar_horizontal);
        if (progress != null) {
            // GONE rather than INVISIBLE, so the bar no longer takes up space.
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the screen's connection hint (R.id.tickeos_connection_hint) while no network is
     * available and hides it otherwise. Does nothing without a view or hint.
     */
    public static void updateConnectionHint(View root) {
        if (root == null) {
            return;
        }
        View hint = root.findViewById(R.id.tickeos_connection_hint);
        if (hint != null) {
            // Network state is checked at call time only, and the hint doesn't update itself when
            // the connection changes.
            hint.setVisibility(DeviceUtils.isNetworkAvailable(root.getContext()) ? View.GONE : View.VISIBLE);
        }
    }
}
