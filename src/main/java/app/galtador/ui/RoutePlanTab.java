/*
 * Tab whose root is a route planning fragment. Restored state and opened URIs are handed to that
 * fragment through getRoutePlanFragment, which first clears the tab's child back stack so only the
 * root remains.
 */
package app.galtador.ui;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import de.allavan.uptrade.android.galtador.activity.tabs.TabFragment;

public class RoutePlanTab extends TabFragment {
    private static final String TAG = RoutePlanTab.class.getSimpleName();

    @Override
    protected final Fragment createRootFragment() {
        return new RoutePlanFragment();
    }

    /**
     * This is static, so callers can test a URI before any tab instance exists.
     */
    public static boolean canHandle(final String uri) {
        return RoutePlanFragment.canHandle(uri);
    }

    @Override
    public final void restoreState(final Bundle state) {
        final RoutePlanFragment routePlanFragment = getRoutePlanFragment();
        if (routePlanFragment == null) {
            return;
        }

        // Both entries are optional. The start goes to slot 0 and the destination to slot 1, and
        // applyLocations runs even if neither was present.
        final RouteOption start = state.getParcelable("start");
        if (start != null) {
            routePlanFragment.setLocation(start, 0);
        }
        final RouteOption dest = state.getParcelable("dest");
        if (dest != null) {
            routePlanFragment.setLocation(dest, 1);
        }
        routePlanFragment.applyLocations();
    }

    @Override
    public final void openUri(final Uri uri, final String id) {
        final RoutePlanFragment routePlanFragment = getRoutePlanFragment();
        if (routePlanFragment != null) {
            routePlanFragment.handleUri(uri, id);
        }
    }

    private RoutePlanFragment getRoutePlanFragment() {
        final Fragment rootFragment = findRootFragment();
        // A missing root, or a root of another type, yields null, and callers then do nothing.
        if (!(rootFragment instanceof RoutePlanFragment)) {
            return null;
        }
        final FragmentManager fragmentManager = getChildFragmentManager();
        // With a null name and flag 1 (POP_BACK_STACK_INCLUSIVE), every back stack entry is
        // popped; this is a side effect of each lookup.
        fragmentManager.popBackStack(null, 1);
        return (RoutePlanFragment)rootFragment;
    }
}
