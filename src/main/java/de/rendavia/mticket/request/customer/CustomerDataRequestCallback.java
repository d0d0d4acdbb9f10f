/*
 * Result of a customer data request, with one method for the received data and one for the failure
 * status.
 */
package de.rendavia.mticket.request.customer;

import de.rendavia.mticket.model.customer.CustomerData;
import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * Receives the customer data of the logged-in user, or the error status; 401 when no user is
 * logged in.
 */
public interface CustomerDataRequestCallback
{
    void onSuccess(CustomerData customerData);

    void onError(HttpResponseStatus status);
}
