/*
 * One record of a CustomerData list, filled by Gson by field name: text labels the row and fields
 * holds its values.
 */
package de.rendavia.mticket.model.customer;

import java.util.List;

/**
 * One customer record: its text for a list row and its field values.
 */
public class CustomerDataItem {

    private String text;
    private List<CustomerField> fields;

    public CustomerDataItem() {
    }

    public String getText() {
        return text;
    }

    public List<CustomerField> getFields() {
        return fields;
    }
}
