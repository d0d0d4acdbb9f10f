/*
 * Handles the result of the save request sent by submitCustomerData. While the fragment is visible
 * it hides both progress indicators, re-enables the action button, then picks one reaction from
 * the CustomerUpdate. Errors that carry suggestions, or a required suggestion, open the suggestion
 * dialog; other errors are marked on the fields; a save error shows a dialog. Otherwise the
 * fragment finishes with the returned username and password. With no result, a response status
 * goes to onError.
 */
package de.rendavia.mticket.fragment.customerdata;

import de.rendavia.mticket.helper.ProgressHelper;
import de.rendavia.mticket.model.customer.CustomerUpdate;

import app.galtador.ui.R;
import app.galtador.ui.RequestExecutor;
import app.galtador.ui.ResponseWrapper;

class CustomerSaveCallback implements RequestExecutor.ResultListener<CustomerUpdate> {
    final CustomerDataFragment owner;

    CustomerSaveCallback(CustomerDataFragment o) {
        owner = o;
    }

    @Override
    public void onAuthRequired() {}

    /**
     * Checks the server response and reacts on the servers response information.
     */
    @Override
    public void onResult(final ResponseWrapper<CustomerUpdate> response) {
        if (owner.isVisible()) {
            owner.updateProgressBar(false, "");

            ProgressHelper.hide(owner.getActivity());

            // submitCustomerData disabled the action before sending, so it is turned back on here
            // before the outcome is handled.
            owner.getNavigationController().setActionEnabled(true);
            if (response.getResult() != null) {
                final CustomerUpdate customerUpdate = response.getResult();
                // Errors are checked first, so an update that has errors but no suggestions marks
                // the fields even if isSuggestionRequired is true.
                if (customerUpdate.hasErrors()) {
                    if (customerUpdate.hasSuggestions()) {
                        CustomerDataFragment.showSuggestions(owner, customerUpdate.getCustomerData());
                    } else {
                        owner.applyErrors(customerUpdate.getErrors());
                    }
                } else if (customerUpdate.isSuggestionRequired()) {
                    CustomerDataFragment.showSuggestions(owner, customerUpdate.getCustomerData());
                } else if (customerUpdate.hasSaveError()) {
                    owner.showSaveError(customerUpdate);
                } else {
                    CustomerDataFragment.finishWithCredentials(owner, customerUpdate.getUsername(), customerUpdate.getPassword());
                }
            } else if (response.getResponse() != null) {
                owner.onError(response.getResponse().getStatus());
            } else {
                owner.getActivity().getString(R.string.error_unknown_try_again);
            }
        }
    }
}
