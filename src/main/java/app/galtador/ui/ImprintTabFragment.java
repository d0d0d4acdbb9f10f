/*
 * Builds the imprint tab's root screen: a ConnectionDetailFragment whose arguments point at the
 * stored file of the "impress" content entry and carry the tab's localized title.
 */
package app.galtador.ui;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.allavan.uptrade.android.galtador.activity.tabs.TabFragment;
import de.allavan.uptrade.android.galtador.schwabenbund.R;

/**
 * The imprint tab: the "impress" page of the content manifest.
 */
public class ImprintTabFragment extends TabFragment {

    @Override
    protected final Fragment createRootFragment() {
        ConnectionDetailFragment fragment = new ConnectionDetailFragment();
        Bundle args = fragment.ensureArguments();
        // The address is a file URI built from the loader's stored entry file, not a network
        // address.
        args.putString(ConnectionDetailFragment.URL_KEY,
                Uri.fromFile(ImageLoader.getInstance().getEntryFile("impress")).toString());
        args.putString(ConnectionDetailFragment.TITLE_KEY, getString(R.string.tab_imprint_title));
        return fragment;
    }
}
