/*
 * Shows the information options. They combine the generic "info_options" raw file with an optional
 * file named by the active backend, and items and groups that do not fit the backend or licence
 * are removed. A result with request code 1 stores the returned customer username. The screen
 * removes its own menu entry and tracks a page view on each resume.
 */
package de.rendavia.mticket.options;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;

public class InfoOptionFragment extends BaseOptionFragment {

    public static final String TAG = "InfoOptionFragment";
    private static final String FALLBACK_FILE_NAME = "info_options";

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    protected OptionStructure getOptionStructure() {
        OptionStructure os = new OptionStructure();

        // The same name is passed as file and fallback, so there is no second name to try.
        OptionStructure osTemplate = super.readOptionFile(FALLBACK_FILE_NAME, FALLBACK_FILE_NAME);
        os.addAllOptionGroups(osTemplate.getOptionGroups());

        if (os.getOptionGroups() != null) {
            for (OptionGroup group : os.getOptionGroups()) {
            }
        }

        // The backend file is optional. When it is present, its groups are appended after the
        // generic ones and so appear below them.
        String filename = BackendRegistry.getActiveBackend().getInfoOptionsFile();
        if (filename != null) {
            osTemplate = super.readOptionFile(filename, filename);
            os.addAllOptionGroups(osTemplate.getOptionGroups());

            if (osTemplate.getOptionGroups() != null) {
                for (OptionGroup group : osTemplate.getOptionGroups()) {
                }
            }
        }

        // Filtering runs after merging, so it covers the groups from both files.
        filterOptionStructureObjects(os);

        return os;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK stores the username only when the extra has a printable
        // character. Every other result goes to the base class, which still handles the
        // fingerprint request.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String identifier = data.getStringExtra("customerUsername");
            if (identifier != null && TextUtils.isGraphic(identifier)) {
                MobileShopSession.setUsername(getActivity(), identifier);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * STANDARD
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The information entry is removed from the menu while this screen is showing.
        menu.removeItem(R.id.tickeos_main_menu_info);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingManager.getTracker()
            .trackPageEvent(
                (Activity) getContext(),
                getString(R.string.tickeos_tracking_view_info_option)
            );
    }

    @Override
    protected void setupNavigation() {
        super.setupNavigation();
        getNavigationController()
            .setTitle((CharSequence) mActivity.getResources().getString(R.string.headline_information));
    }
}
