/*
 * Tab whose root screen is a new MapListFragment each time TabFragment asks for the root.
 */
package app.galtador.ui;

import androidx.fragment.app.Fragment;

import de.allavan.uptrade.android.galtador.activity.maps.MapListFragment;
import de.allavan.uptrade.android.galtador.activity.tabs.TabFragment;

/**
 * The maps tab: the list of network plans, from which a plan opens on the tab's stack.
 */
public class MapsTabFragment extends TabFragment {

    @Override
    protected final Fragment createRootFragment() {
        return new MapListFragment();
    }
}
