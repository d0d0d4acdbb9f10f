/*
 * Tab whose root fragment is a newly created WebcamFragment showing the webcam list.
 */
package app.galtador.ui;

import androidx.fragment.app.Fragment;

import de.allavan.uptrade.android.galtador.activity.tabs.TabFragment;

public class WebcamTab extends TabFragment {
    @Override
    protected final Fragment createRootFragment() {
        return new WebcamFragment();
    }
}
