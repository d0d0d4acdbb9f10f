/*
 * Shows the service options read from the raw file named by the active backend, with
 * "service_options" as fallback. It removes its own menu entry and sets the services headline as
 * title.
 */
package de.rendavia.mticket.options;

import android.view.Menu;
import android.view.MenuInflater;

import de.rendavia.mticket.backend.BackendRegistry;

import app.galtador.ui.R;

public class ServiceOptionFragment extends BaseOptionFragment {

    public static final String TAG = "ServiceOptionFragment";
    private static final String FALLBACK_FILE_NAME = "service_options";

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    protected OptionStructure getOptionStructure() {
        // The backend's file is tried first, and the generic file is only used when it does not
        // exist.
        return super.readOptionFile(BackendRegistry.getActiveBackend().getServiceOptionsFile(), FALLBACK_FILE_NAME);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.removeItem(R.id.tickeos_main_menu_services);
    }

    @Override
    protected void setupNavigation() {
        super.setupNavigation();
        getNavigationController()
            .setTitle((CharSequence) mActivity.getResources().getString(R.string.headline_services));
    }

}
