/*
 * Collects the consent fields of a layout, in block order and then field order.
 */
package de.rendavia.mticket.modelutils;

import de.rendavia.mticket.model.product.LayoutBlock;
import de.rendavia.mticket.model.product.ProductField;

import java.util.ArrayList;
import java.util.List;

public class ProductFieldUtils {

    /**
     * The consent fields (type "consent") of all blocks in order; with visibleOnly, fields whose
     * condition is "never" are left out. A null list gives an empty one.
     */
    public static List<ProductField> findConsentFields(List<LayoutBlock> blocks, boolean visibleOnly) {
        List<ProductField> consentFields = new ArrayList<>();
        if (blocks == null) {
            return consentFields;
        }
        for (LayoutBlock block : blocks) {
            // Blocks without a field list are skipped rather than failing the loop.
            if (block.getFields() == null) {
                continue;
            }
            for (ProductField field : block.getFields()) {
                // The type must equal "consent" exactly, case included. With visibleOnly only
                // "never" fields are left out, so on-demand consent fields stay.
                if ("consent".equals(field.getType()) && !(visibleOnly && ProductBlockConditionUtils.isHidden(field))) {
                    consentFields.add(field);
                }
            }
        }
        return consentFields;
    }
}
