/*
 * Both values are set once in the constructor and only read afterwards. BigDecimal keeps the
 * amount exact, so 0.10 plus 0.20 stays 0.30.
 */
package de.rendavia.mticket.model.price;

import java.math.BigDecimal;

/**
 * An amount with its ISO 4217 currency code. PriceAdapter reads and writes it.
 */
public class Price {

    private BigDecimal amount;
    private String currency;

    public Price(BigDecimal amount, String currency) {
        this.amount = amount;
        this.currency = currency;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }
}
