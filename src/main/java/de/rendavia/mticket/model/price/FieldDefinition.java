/*
 * Three-part address of a form field, implemented by BaseFieldDefinition and so by PriceCorrection
 * and PriceError.
 */
package de.rendavia.mticket.model.price;

import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * Points at one form field: the product it belongs to (null for fields outside a product), the
 * block and the field name. FieldHandler finds fields by these three parts.
 */
public interface FieldDefinition {

    ProductIdentifier getProductIdentifier();

    String getBlock();

    String getField();
}
