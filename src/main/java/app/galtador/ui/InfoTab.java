package app.galtador.ui;

import androidx.fragment.app.Fragment;

import de.allavan.uptrade.android.galtador.activity.tabs.TabFragment;

public class InfoTab extends TabFragment {

    /**
     * The tab's root content is a new InfoFragment on each call.
     */
    @Override
    protected final Fragment createRootFragment() {
        return new InfoFragment();
    }
}
