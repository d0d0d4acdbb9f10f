package app.galtador.ui;

import android.os.Bundle;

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

    /**
     * The point under "point" (a PointInfo, from a start page) is the one the surroundings are
     * shown around; without it, the device's position.
     */
    @Override
    public void restoreState(Bundle state) {
        Fragment root = findRootFragment();
        if (root instanceof InfoFragment) {
            ((InfoFragment) root).setPoint((PointInfo) state.getParcelable("point"));
        }
    }
}
