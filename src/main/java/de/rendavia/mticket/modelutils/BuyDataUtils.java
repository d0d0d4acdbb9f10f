/*
 * Fills a purchase request's customer values from product fields, and finds the fields that still
 * lack a value. addCustomerFields writes into BuyRequestData, while getMissingFields only reads
 * the fields and asks ProductFieldHelper which ones are required.
 */
package de.rendavia.mticket.modelutils;

import de.rendavia.mticket.model.buy.BuyRequestData;
import de.rendavia.mticket.model.product.ProductField;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BuyDataUtils {

    /**
     * Puts the values the backend holds for the customer fields into the purchase. With
     * withIdempotencyKey, a new random "idempotency_key" goes with them, so that the backend
     * creates the customer of a resent purchase only once.
     */
    public static void addCustomerFields(BuyRequestData data, List<ProductField> fields, boolean withIdempotencyKey) {
        for (ProductField field : fields) {
            // Only null is skipped here, so an empty string is still sent, even though
            // getMissingFields counts it as missing.
            if (field.getValue() != null) {
                data.putCustomerValue(field.getName(), field.getValue());
            }
        }
        if (withIdempotencyKey) {
            // A new key is drawn on every call, so calling again for the same purchase yields a
            // different key.
            data.putCustomerValue("idempotency_key", UUID.randomUUID().toString());
        }
    }

    /**
     * The fields without a value; with requiredOnly, only the required ones among them.
     */
    public static List<ProductField> getMissingFields(List<ProductField> fields, boolean requiredOnly) {
        List<ProductField> missing = new ArrayList<>();
        for (ProductField field : fields) {
            // Example: a required field holding "" is missing; with requiredOnly, an optional
            // field holding null is not.
            boolean empty = field.getValue() == null || field.getValue().isEmpty();
            if (empty && (!requiredOnly || ProductFieldHelper.isRequired(field))) {
                missing.add(field);
            }
        }
        return missing;
    }
}
