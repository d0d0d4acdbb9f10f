package app.galtador.ui;

import androidx.fragment.app.Fragment;

import de.allavan.uptrade.android.galtador.activity.tabs.TabFragment;

/**
 * A fragment representing the tab of the settings
 */
public class SettingsTab extends TabFragment {

    /**
     * Created without GROUPS_ARG, so the tab's root shows the top-level settings.
     */
    @Override
    protected final Fragment createRootFragment()
    {
        return new SettingsFragment();
    }
}
