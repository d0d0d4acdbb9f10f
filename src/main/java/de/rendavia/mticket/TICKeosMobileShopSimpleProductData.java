package de.rendavia.mticket;

/**
 * A product that the host app names by its identifier alone.
 */
public interface TICKeosMobileShopSimpleProductData {

    /**
     * @return the product identifier as the library stores it (its JSON text)
     */
    String getTMSIdentifier();
}
