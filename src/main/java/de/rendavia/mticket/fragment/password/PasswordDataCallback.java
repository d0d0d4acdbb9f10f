/*
 * Receives the password form description that is loaded when the password change screen starts. If
 * the fragment is still visible, it swaps the big progress bar for the form area and turns the
 * save action on. On status 200 it builds the form from the returned fields; any other status
 * shows and tracks an error dialog.
 */
package de.rendavia.mticket.fragment.password;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.password.PasswordState;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;
import app.galtador.ui.RequestExecutor;
import app.galtador.ui.ResponseWrapper;

class PasswordDataCallback implements RequestExecutor.ResultListener<PasswordState> {
    final PasswordChangeFragment fragment;

    PasswordDataCallback(PasswordChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAuthRequired() {
    }

    @Override
    public void onResult(ResponseWrapper<PasswordState> response) {

        // Results that arrive after the fragment is no longer visible are dropped, so no views are
        // touched.
        if (!fragment.isVisible()) {
            return;
        }

        fragment.showFormArea();
        fragment.updateProgressBar(false, "");
        fragment.getNavigationController().setActionEnabled(true);

        if (fragment.dirty) {
            fragment.getNavigationController().setActionEnabled(true);
            fragment.getNavigationController().setSubtitle(fragment.getString(R.string.customer_data_hint_text));
        }

        // A null response wrapper is only logged, so the form area shown above stays empty.
        if (response.getResponse() != null) {
            // start callback routine
            final HttpResponseStatus status = response.getResponse().getStatus();
            if (status.getStatusCode() == 200) {
                // The fields go to onPasswordDataLoaded, which sets the populating flag while it
                // builds the form, so change events from loading do not mark the form dirty.
                PasswordState customerData = response.getResult();
                // success. Build the form from the returned fields
                fragment.onPasswordDataLoaded(fragment, customerData.getFields());
            } else {
                // show error
                ErrorDialogs.buildErrorDialog(fragment.mActivity, status).show();
                TrackingManager.getTracker().trackErrorEvent("global",
                        ErrorDialogs.getErrorMessage(fragment.getActivity(), status, null).toString());
            }
        } else {
            LogCat.e("CustomerLoginCredentialsFragment", "onRequestResult: reponse object is null");
        }
    }
}
