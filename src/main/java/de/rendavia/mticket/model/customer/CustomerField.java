/*
 * Gson model of one record value: block and name together locate the form field, and value is the
 * text that belongs there.
 */
package de.rendavia.mticket.model.customer;

/**
 * One value of a customer record, addressed by its form block and field name.
 */
public class CustomerField {

    private String block;
    private String name;
    private String value;

    public CustomerField() {
    }

    public String getBlock() {
        return block;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
