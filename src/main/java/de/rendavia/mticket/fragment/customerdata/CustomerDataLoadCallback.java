/*
 * Receives the result of the customer data request sent by loadCustomerData and, while the
 * fragment is visible, either builds the form or shows an error. On status 200 it writes
 * customerData and authRequired into the fragment, copies the data into the fragment arguments,
 * then calls populateFields. Any other status shows an error dialog that pops the back stack and
 * logs a tracking error. A missing response shows the retry dialog instead.
 */
package de.rendavia.mticket.fragment.customerdata;

import android.os.Bundle;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.model.customer.CustomerSessionInfo;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;
import app.galtador.ui.RequestExecutor;
import app.galtador.ui.ResponseWrapper;

class CustomerDataLoadCallback implements RequestExecutor.ResultListener<CustomerSessionInfo> {
    final CustomerDataFragment owner;

    CustomerDataLoadCallback(CustomerDataFragment o) {
        owner = o;
    }

    @Override
    public void onAuthRequired() {
        LogCat.w("CustomerDataFragment", "onAuthRequired");
    }

    /**
     * Handles the response of the customer data request.
     * @param response Wraps the result or the error of the request.
     */
    @Override
    public void onResult(final ResponseWrapper<CustomerSessionInfo> response) {
        // A result that arrives while the fragment is hidden is dropped, so no dialog or view
        // change is made then.
        if (owner.isVisible()) {
            owner.updateProgressBar(false, "");

            if (response.getResponse() != null) {
                HttpResponseStatus status = response.getResponse().getStatus();
                if (status.getStatusCode() == 200) {
                    owner.customerData = response.getResult();
                    owner.authRequired = owner.customerData.isAuthRequired();

                    // Keeping the data in the arguments lets onCreate restore it from there, and
                    // onSaveInstanceState then skips writing it into the saved state.
                    Bundle arguments = owner.getArguments();
                    if (arguments != null) {
                        arguments.putParcelable(CustomerDataFragment.customerDataKey, owner.customerData);
                    }

                    owner.populateFields();
                } else {
                    ErrorDialogs.buildErrorDialog(owner.mActivity, status)
                            .setNeutralButton(R.string.dialog_set, new PopBackStackClickListener(this))
                            .show();
                    TrackingManager.getTracker().trackErrorEvent("global", ErrorDialogs.getErrorMessage(owner.getActivity(), status, null).toString());
                }
            } else {
                // A null response means no HTTP status came back; the retry dialog's positive
                // button calls loadCustomerData again.
                owner.showLoadError();
            }
        }
    }
}
