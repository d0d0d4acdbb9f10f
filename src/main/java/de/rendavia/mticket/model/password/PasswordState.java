/*
 * Gson model whose JSON key "fields" holds layout blocks, not single fields; getFields returns
 * that list, or null.
 */
package de.rendavia.mticket.model.password;

import de.rendavia.mticket.model.product.LayoutBlock;

import java.util.List;

/**
 * Answer of the password state request: the blocks of fields of the password change form.
 */
public class PasswordState {

    private List<LayoutBlock> fields;

    public PasswordState() {
    }

    public List<LayoutBlock> getFields() {
        return fields;
    }
}
