/*
 * Builds price text in two ways. The currency-aware format uses the default locale's NumberFormat
 * with the ISO currency's own number of decimals. The plain overload rounds half-up and puts in
 * the given separator. The first falls back to the second when the code is not a known ISO
 * currency.
 */
package de.rendavia.mticket.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Formats prices for display and for tracking.
 */
public class PriceFormatter {

    /**
     * Formats an amount as a price in the default locale, e.g. "2,50 €" in German for "EUR". A
     * currency that is not an ISO 4217 code is written after the amount with two decimals, e.g.
     * "2.50 P" in English. A null amount gives "".
     */
    public static String format(BigDecimal amount, String currency) {
        if (amount == null) {
            return "";
        }
        Locale locale = Locale.getDefault();
        Currency isoCurrency = null;
        if (currency != null) {
            try {
                isoCurrency = Currency.getInstance(currency);
            } catch (IllegalArgumentException e) {
                // Currency.getInstance rejects unknown codes with IllegalArgumentException; that
                // case, like a null currency, takes the plain path below.
                isoCurrency = null;
            }
        }
        if (isoCurrency == null) {
            String number = format(amount, DecimalFormatSymbols.getInstance(locale).getDecimalSeparator(), 2);
            return currency == null || currency.isEmpty() ? number : number + " " + currency;
        }
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(locale);
        numberFormat.setCurrency(isoCurrency);
        // Setting min and max to the currency's digits gives, for example, 0 decimals for JPY and
        // 2 for EUR. The max with 0 keeps a -1 from getDefaultFractionDigits out of the formatter.
        int digits = Math.max(isoCurrency.getDefaultFractionDigits(), 0);
        numberFormat.setMinimumFractionDigits(digits);
        numberFormat.setMaximumFractionDigits(digits);
        return numberFormat.format(amount);
    }

    /**
     * Formats an amount without grouping, rounded half-up to the given number of decimals, with the
     * given decimal separator: (12.5, '.', 2) gives "12.50", (1234.567, ',', 2) gives "1234,57".
     */
    public static String format(BigDecimal amount, char decimalSeparator, int digits) {
        String plain = amount.setScale(digits, RoundingMode.HALF_UP).toPlainString();
        return plain.replace('.', decimalSeparator);
    }
}
