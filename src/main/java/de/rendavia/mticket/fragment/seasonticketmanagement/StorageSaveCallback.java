/*
 * Handles the result of saving a season ticket from StorableProductFragment. A rejection is shown
 * as a dialog for the HTTP status if there is one, otherwise as a dialog with the server message.
 * If neither is present, it is only logged. A successful save shows a toast and returns to the
 * back stack entry named after SeasonTicketManagementFragment.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement;

import android.widget.Toast;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.storage.StorageItem;
import de.rendavia.mticket.peer.storage.SaveStorageCallback;
import de.rendavia.mticket.request.HttpResponseStatus;

import app.galtador.ui.R;

class StorageSaveCallback implements SaveStorageCallback {
    final StorableProductFragment fragment;

    StorageSaveCallback(final StorableProductFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRejected(final Object obj, final HttpResponseStatus status, final String message) {
        // The rejected object is cast only so that it can be included in the log line.
        StorageItem item = (StorageItem)obj;
        // A status takes precedence over a message; a non-empty message is shown only when there
        // is no status.
        if (status != null) {
            ErrorDialogs.buildErrorDialog(fragment.getContext(), status).create().show();
        } else if (message != null && !message.isEmpty()) {
            ErrorDialogs.createBaseBuilder(fragment.getContext()).setMessage(message).create().show();
        } else
        {
            LogCat.e("StorableProductFragment", "onRejected response=" + item + " status=" +status + " message=" +message);
        }

    }

    @Override
    public void onSaved() {
        Toast.makeText(
                fragment.getContext(),
                fragment.getString(R.string.tickeos_successfully_saved),
                Toast.LENGTH_LONG
        ).show();
        // The entry name is the simple class name of SeasonTicketManagementFragment, which leads
        // back to the list screen that reloads its tickets in onStart.
        fragment.getEosFragmentManager().popBackStackTo(SeasonTicketManagementFragment.class.getSimpleName(), 0);
    }
}
