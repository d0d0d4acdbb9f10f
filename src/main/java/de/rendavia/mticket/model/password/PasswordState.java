package de.rendavia.mticket.model.password;

import de.rendavia.mticket.model.product.ProductField;

import java.util.List;

/**
 * Answer of the password state request: the fields of the password change form.
 */
public class PasswordState {

    private List<ProductField> fields;

    public PasswordState() {
    }

    public List<ProductField> getFields() {
        return fields;
    }
}
