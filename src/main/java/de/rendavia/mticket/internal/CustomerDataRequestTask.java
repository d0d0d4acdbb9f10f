/*
 * Adapts RequestTask to customer-data requests: the logged-out action and error callback go to the
 * RequestTask constructor, and a successful result is passed to callback as CustomerData.
 */
package de.rendavia.mticket.internal;

import de.rendavia.mticket.model.customer.CustomerData;
import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;
import de.rendavia.mticket.request.customer.CustomerDataRequestCallback;

import app.galtador.ui.AuthenticationHandler;

class CustomerDataRequestTask extends RequestTask {
    final CustomerDataRequestCallback callback;

    CustomerDataRequestTask(AuthenticationHandler loggedOutAction, RequestCallback onError, CustomerDataRequestCallback callback) {
        super(loggedOutAction, onError);
        this.callback = callback;
    }

    @Override
    protected void onSuccess(Object result) {
        // The result must be a CustomerData; any other type throws ClassCastException here.
        CustomerData customerData = (CustomerData) result;
        callback.onSuccess(customerData);
    }
}
