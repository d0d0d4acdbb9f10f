package de.rendavia.mticket;

import java.math.BigDecimal;

/**
 * A product as the host app describes it: the identifier of a product of the library's product
 * list, optional origin and destination, and the price and currency the host expects.
 */
public interface TICKeosMobileShopProductData {

    /**
     * @return the product identifier as the library stores it (its JSON text)
     */
    String getTMSProductIdentifier();

    /**
     * @return origin of the journey, or null
     */
    TICKeosMobileShopLocation getTMSOrigin();

    /**
     * @return destination of the journey, or null
     */
    TICKeosMobileShopLocation getTMSDestination();

    /**
     * @return the price the host expects, or null
     */
    BigDecimal getTMSPrice();

    /**
     * @return ISO 4217 code of the expected currency, or null
     */
    String getTMSCurrencyCode();
}
