/*
 * Gson model, filled by field name, of a customer save answer. The has methods tell which outcome
 * it carries, so callers can branch on errors, suggestions or a save error before they read the
 * credentials.
 */
package de.rendavia.mticket.model.customer;

import de.rendavia.mticket.model.price.PriceError;

import java.util.List;

/**
 * Answer of a customer save: field errors, suggested known customers (customer_data), a save
 * error message, or the credentials of the saved customer.
 */
public class CustomerUpdate {

    private List<PriceError> errors;
    private CustomerData customer_data;
    private boolean suggestion_required;
    private boolean save_error;
    private String message;
    private String username;
    private String password;

    public CustomerUpdate() {
    }

    public List<PriceError> getErrors() {
        return errors;
    }

    public boolean hasErrors() {
        // A null list and an empty list both count as no errors.
        return errors != null && !errors.isEmpty();
    }

    public CustomerData getCustomerData() {
        return customer_data;
    }

    public boolean hasSuggestions() {
        // True only when customer_data exists, its items list exists and that list holds at least
        // one record.
        return customer_data != null && customer_data.getItems() != null && !customer_data.getItems().isEmpty();
    }

    public boolean isSuggestionRequired() {
        return suggestion_required;
    }

    public boolean hasSaveError() {
        return save_error;
    }

    public String getMessage() {
        return message;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
