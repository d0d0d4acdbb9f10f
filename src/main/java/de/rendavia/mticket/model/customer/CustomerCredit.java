/*
 * Gson model whose only field, layout_blocks, takes its JSON key from the field name; getBlocks
 * returns it, or null if absent.
 */
package de.rendavia.mticket.model.customer;

import de.rendavia.mticket.model.product.LayoutBlock;

import java.util.List;

/**
 * Answer of the customer info request: the customer's credit as layout blocks.
 */
public class CustomerCredit {

    private List<LayoutBlock> layout_blocks;

    public CustomerCredit() {
    }

    public List<LayoutBlock> getBlocks() {
        return layout_blocks;
    }
}
