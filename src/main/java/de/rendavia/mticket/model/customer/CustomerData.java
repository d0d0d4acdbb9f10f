/*
 * Gson model filled by field name: title and description head a list of CustomerDataItem records,
 * and items is null when the JSON carries none.
 */
package de.rendavia.mticket.model.customer;

import java.util.List;

/**
 * Customer data records with a title and a description: the answer of the customer data request,
 * and the suggestions (known customers) of a customer save answer, one item each.
 */
public class CustomerData {

    private String title;
    private String description;
    private List<CustomerDataItem> items;

    public CustomerData() {
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<CustomerDataItem> getItems() {
        return items;
    }
}
