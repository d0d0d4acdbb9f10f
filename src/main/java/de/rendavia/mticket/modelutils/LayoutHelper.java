/*
 * Looks up a field by name across the layout blocks.
 */
package de.rendavia.mticket.modelutils;

import de.rendavia.mticket.model.product.LayoutBlock;
import de.rendavia.mticket.model.product.ProductField;

import java.util.List;

public class LayoutHelper {

    /**
     * The first field with this name in any block, or null. A null list finds nothing.
     */
    public static ProductField findField(List<LayoutBlock> blocks, String name) {
        if (blocks != null) {
            // Blocks are searched in list order, so when two blocks hold the same name, the
            // earlier block's field is returned.
            for (LayoutBlock block : blocks) {
                ProductField field = block.getField(name);
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }
}
