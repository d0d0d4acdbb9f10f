/*
 * Reports the result of a customer-storage delete started by StorableProductFragment back to that
 * fragment: a success shows a long toast and pops the back stack to the season ticket management
 * screen, and a failure shows an error dialog built from the response status.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement;

import android.widget.Toast;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.peer.storage.DeleteStorageCallback;
import de.rendavia.mticket.request.HttpResponseStatus;

import app.galtador.ui.R;

class DeleteCallback implements DeleteStorageCallback {

    final StorableProductFragment fragment;

    DeleteCallback(StorableProductFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDeleted(int statusCode) {
        // Only status code 1 leads to the toast and navigation; any other code is ignored and the
        // fragment stays open.
        if (statusCode == 1) {
            Toast.makeText(fragment.getContext(), fragment.getString(R.string.tickeos_successfully_deleted), Toast.LENGTH_LONG).show();
            fragment.getEosFragmentManager().popBackStackTo("SeasonTicketManagementFragment", 0);
        }
    }

    @Override
    public void onError(HttpResponseStatus status) {
        ErrorDialogs.buildErrorDialog(fragment.getContext(), status).create().show();
    }
}
