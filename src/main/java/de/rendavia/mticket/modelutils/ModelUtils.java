/*
 * Collects the fields that hold cart products and writes their products into a purchase.
 * applyProductFields takes its selection from getProductFields, then parses each value as JSON
 * with the shared Gson.
 */
package de.rendavia.mticket.modelutils;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.buy.BuyRequestData;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.product.LayoutBlock;
import de.rendavia.mticket.model.product.ProductField;

import java.util.ArrayList;
import java.util.List;

public class ModelUtils {

    /**
     * The product fields (fields holding a cart product, see ProductField.isProductReference) of
     * all blocks in order; with visibleOnly, fields whose condition is "never" are left out.
     */
    public static List<ProductField> getProductFields(List<LayoutBlock> blocks, boolean visibleOnly) {
        List<ProductField> productFields = new ArrayList<>();
        // A null layout gives an empty list, never null, so callers can loop over the result
        // directly.
        if (blocks == null) {
            return productFields;
        }
        for (LayoutBlock block : blocks) {
            if (block.getFields() == null) {
                continue;
            }
            for (ProductField field : block.getFields()) {
                // Only isHidden is checked, so on-demand fields stay in the list even with
                // visibleOnly.
                if (field.isProductReference() && !(visibleOnly && ProductBlockConditionUtils.isHidden(field))) {
                    productFields.add(field);
                }
            }
        }
        return productFields;
    }

    /**
     * Puts the cart product each product field holds into the purchase, replacing the product with
     * the same guid. Fields without a value are skipped.
     */
    public static void applyProductFields(BuyRequestData data, List<LayoutBlock> blocks, boolean visibleOnly) {
        for (ProductField field : getProductFields(blocks, visibleOnly)) {
            if (field.getValue() != null && !field.getValue().isEmpty()) {
                // The value is JSON text of a CartProduct; the JSON literal null parses to null
                // and is skipped below, while malformed JSON throws and reaches the caller.
                CartProduct product = GsonProvider.getGson().fromJson(field.getValue(), CartProduct.class);
                if (product != null) {
                    data.putProduct(product);
                }
            }
        }
    }
}
