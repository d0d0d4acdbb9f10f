/*
 * Lets the user pick a different backend from the options list and shows how far the switch has
 * got. A tap registers this item with BackendChangeHelper and opens the backend selection dialog.
 * Progress callbacks then drive the fragment's progress bar, and the item unregisters itself once
 * progress reaches exactly 100. The info line shows the active backend's description.
 */
package de.rendavia.mticket.options.items;

import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.helper.BackendChangeHelper;
import de.rendavia.mticket.options.BaseOptionFragment;

import app.galtador.ui.R;

public class BackendOptionItem extends BaseOptionItem implements BackendChangeHelper.InspectionLifecycleListener {

    /**
     * Any value under 100 shows the bar with the backend change message, and 100 or more hides it.
     */
    private void updateProgressView(int i) {
        if (i < 100) {
            getOptionFragment().updateProgressBar(true, getContext().getString(R.string.progress_backend_change));
        } else {
            getOptionFragment().updateProgressBar(false, null);
        }
    }


    @Override
    public boolean isRequiredLicenceActive(Backend backend) {
        return false;
    }


    @Override
    public void onAction(BaseOptionFragment baseOptionFragment) {
        BackendChangeHelper.register(this);
        TickeosLibrary.getBackendSelectionDialog(baseOptionFragment.getContext(), true).show();
    }


    public void onBackendChanged(String oldBackendId, String newBackendId) {

    }


    public void onBackendChangeProgressUpdate(int progress) {
        updateProgressView(progress);

        if (progress == 100) {
            BackendChangeHelper.unregister(this);
        }
    }


    @Override
    public String getInfo() {
        return BackendRegistry.getActiveBackend().getDescription();
    }

}
