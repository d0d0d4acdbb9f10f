/*
 * Declares the identifier getter shared by product types.
 */
package de.rendavia.mticket.model.product;

/**
 * What every product view has: the identifier of its product.
 */
public interface ProductBase {

    ProductIdentifier getProductIdentifier();
}
