/*
 * Implementations give the type and identifier that together name one category.
 */
package de.rendavia.mticket;

/**
 * Names a product category of the library's category tree.
 */
public interface TICKeosCategoryIdentifier {

    String getIdentifier();

    String getType();
}
