/*
 * Checks price formatting under the German locale, both for an ISO currency and for a unit that is
 * not a currency, and checks the plain price string that the tracking cart derives from a purchase
 * total. The default locale is global to the JVM, so it is read when the test is constructed and
 * restored after each test.
 */
package de.rendavia.mticket.common;

import static org.junit.Assert.assertEquals;

import de.rendavia.mticket.model.buy.BuyRequestData;
import de.rendavia.mticket.model.price.Price;
import de.rendavia.mticket.tracking.TrackingCart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PriceFormatterTest {

    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void displayPriceFollowsLocaleAndCurrencyTrackedPriceIsPlain() {
        Locale.setDefault(Locale.GERMANY);
        // The formatter may put a no-break space before the euro sign; replacing it with a plain
        // space keeps the comparison independent of that.
        assertEquals("1.234,50 \u20ac", PriceFormatter.format(new BigDecimal("1234.5"), "EUR").replace('\u00a0', ' '));
        // not an ISO 4217 code: two decimals and the text after the amount
        BigDecimal amount = new BigDecimal("1234.565");
        // Here 1234.565 becomes 1234,57: the third decimal rounds up, and no thousands grouping
        // appears.
        assertEquals("1234,57 Punkte", PriceFormatter.format(amount, "Punkte"));

        // the tracked cart price: no grouping, a point, half-up, whatever the locale
        BuyRequestData purchase = new BuyRequestData();
        purchase.setTotal(new Price(amount, "EUR"));
        // The same amount under a German default locale still yields "1234.57" from the tracking
        // cart.
        assertEquals("1234.57", TrackingCart.getTrackingCartFromCart(purchase, RuntimeEnvironment.getApplication()).getPrice());
    }
}
