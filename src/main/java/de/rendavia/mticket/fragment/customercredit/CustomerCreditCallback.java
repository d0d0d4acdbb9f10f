/*
 * Handles the result of the customer-credit request for its fragment. Once the fragment is
 * visible, it clears the loading state, then either stores and renders the returned credit or
 * shows and tracks an error. It works directly on the fragment's package-visible views and credit
 * field.
 */
package de.rendavia.mticket.fragment.customercredit;

import android.view.View;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.customer.CustomerCredit;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.RequestExecutor;
import app.galtador.ui.ResponseWrapper;

import java.net.HttpURLConnection;

class CustomerCreditCallback implements RequestExecutor.ResultListener<CustomerCredit> {
    final CustomerCreditFragment fragment;

    CustomerCreditCallback(CustomerCreditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(ResponseWrapper<CustomerCredit> result) {
        // A result that arrives while the fragment is not visible is dropped, so the progress
        // views and the navigation lock set in onStart are not undone here.
        if (fragment.isVisible()) {
            fragment.progressBar.setVisibility(View.GONE);
            fragment.progressText.setVisibility(View.GONE);
            fragment.inflationArea.setVisibility(View.VISIBLE);
            fragment.updateProgressBar(false, "");
            // Re-enables the navigation that onStart disabled; this also runs when the response is
            // missing or failed.
            fragment.getNavigationController().setNavigationEnabled(true);

            // A null response is only logged; the credit area is shown with whatever views it
            // already held.
            if (result.getResponse() == null) {
                LogCat.e("CustomerCreditFragment", "reponse object is NULL!");
            } else {
                HttpResponseStatus response = result.getResponse().getStatus();

                if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    /* store response data for further usage */
                    fragment.customerCredit = result.getResult();
                    /* and fill the screen with it */
                    CustomerCreditFragment.populateCredits(fragment);
                } else {
                    // Any status other than 200 shows a dialog built from that status and records
                    // the matching error text as a tracking event under "global".
                    ErrorDialogs.buildErrorDialog(fragment.mActivity, response).show();
                    TrackingManager.getTracker().trackErrorEvent("global", ErrorDialogs.getErrorMessage(fragment.getActivity(), response, null).toString());
                }
            }
        }
    }

    @Override
    public void onAuthRequired() {
        //Not needed here
    }
}
