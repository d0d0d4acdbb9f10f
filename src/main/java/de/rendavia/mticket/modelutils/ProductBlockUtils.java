/*
 * Builds a display copy of the layout with hidden fields left out, judging each field with
 * ProductBlockConditionUtils.
 */
package de.rendavia.mticket.modelutils;

import de.rendavia.mticket.model.product.LayoutBlock;
import de.rendavia.mticket.model.product.ProductField;

import java.util.ArrayList;
import java.util.List;

public class ProductBlockUtils {

    /**
     * Copies the blocks without the fields their condition hides: "never" always, "on_demand"
     * unless keepOnDemand. The given blocks are not changed; a null list gives an empty one.
     */
    public static List<LayoutBlock> filterLayoutBlocks(List<LayoutBlock> blocks, boolean keepOnDemand) {
        List<LayoutBlock> filtered = new ArrayList<>();
        if (blocks == null) {
            return filtered;
        }
        for (LayoutBlock block : blocks) {
            List<ProductField> fields = new ArrayList<>();
            if (block.getFields() != null) {
                for (ProductField field : block.getFields()) {
                    // && binds tighter than ||, so a "never" field is always dropped and an
                    // "on_demand" one only when keepOnDemand is false.
                    if (ProductBlockConditionUtils.isHidden(field)
                            || !keepOnDemand && ProductBlockConditionUtils.isOnDemand(field)) {
                        continue;
                    }
                    fields.add(field);
                }
            }
            // Every block gets a copy, even one left without fields, so the result has as many
            // blocks as the input; the copy carries only the filtered field list.
            LayoutBlock copy = new LayoutBlock();
            copy.setFields(fields);
            filtered.add(copy);
        }
        return filtered;
    }
}
