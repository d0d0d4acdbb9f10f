/*
 * Adds no fields of its own: Gson fills the inherited field address, and toString shows only block
 * and field.
 */
package de.rendavia.mticket.model.price;

/**
 * A correction the backend made to one form field while pricing the cart, for example a value it
 * replaced. FieldHandler hands it to the field it names.
 */
public class PriceCorrection extends BaseFieldDefinition {

    @Override
    public String toString() {
        return "PriceCorrection{block=" + block + " field=" + field + "}";
    }
}
