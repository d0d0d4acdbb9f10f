/*
 * Each test builds a request object, calls execute synchronously and casts the result to that
 * request's response type. setUp starts the stub backend and initialises the library before every
 * test, and tearDown stops the backend after it. Tests that act as the customer call login first,
 * which stores the authorization in MobileShopSession for later requests to use. price builds a
 * one-product cart from a JSON snippet and sends it through CartPriceRequest, and the buy test
 * reuses that priced cart for its order.
 */
package de.rendavia.mticket.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.exception.HttpStatusException;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.buy.BuyRequestData;
import de.rendavia.mticket.model.buy.BuyResponse;
import de.rendavia.mticket.model.cartprice.CartPrice;
import de.rendavia.mticket.model.cartprice.CartPriceItem;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.login.LoginCredentials;
import de.rendavia.mticket.model.login.LoginResponse;
import de.rendavia.mticket.model.price.PriceError;
import de.rendavia.mticket.request.buy.BuyRequest;
import de.rendavia.mticket.request.cartprice.CartPriceRequest;
import de.rendavia.mticket.request.login.LoginRequest;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.testing.TestBackend;
import de.rendavia.stub.backend.StubBackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

/** The shop's requests as the library sends them, against the stub backend (signed both ways). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShopRequestsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so the buy test can look at the orders the stub has recorded.
     */
    private StubBackendServer stub;

    @Before
    public void setUp() throws Exception {
        stub = TestBackend.start(context);
        TickeosLibraryInternal.init(context);
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void loginGivesAnAuthorizationAndAWrongPasswordIsRefused() throws Exception {
        LoginResponse response = (LoginResponse) LoginRequest.create(context, new LoginCredentials("anna", "anna-secret")).execute();
        // Only the name of the first authorization's header is pinned, not its value.
        assertEquals("Authorization", response.getAuthorizations().get(0).getAuthHeader().getName());

        HttpStatusException refused = assertThrows(HttpStatusException.class,
                () -> LoginRequest.create(context, new LoginCredentials("anna", "wrong")).execute());
        // A wrong password comes back as HttpStatusException with status 401, not as a response
        // object.
        assertEquals(401, refused.getStatus().getStatusCode());
    }

    @Test
    public void cartPriceIsComputedFromTheFormAndNamesTheMissingField() throws Exception {
        login();
        // Two adults over two zones with a start date price to 8.00 at the stub. BigDecimal.equals
        // compares scale too, so an amount of 8.0 would fail this assertion.
        CartPriceResponse priced = price("'passenger_type':'adult','quantity':'2','zones':'2','valid_from':'2026-12-15'");
        assertEquals(new BigDecimal("8.00"), priced.getCart().getTotal().getAmount());
        assertTrue(priced.getCart().isBuyable());

        // Without valid_from the cart is still priced but is not buyable. The error is attached to
        // product g1 and names the missing field.
        CartPriceResponse incomplete = price("'passenger_type':'adult','quantity':'2','zones':'2'");
        assertFalse(incomplete.getCart().isBuyable());
        PriceError error = incomplete.getCart().findProduct("g1").getErrors().get(0);
        assertEquals("valid_from", error.getField());
    }

    @Test
    public void buyWithCustomerCreditPlacesTheOrderAndIssuesTheTicket() throws Exception {
        login();
        CartPriceResponse priced = price("'passenger_type':'child','quantity':'1','zones':'1','valid_from':'2026-12-15'");
        // The order carries the cart, its id and its total exactly as the price request returned
        // them, plus a payment parameter with id credit.
        BuyRequestData data = new BuyRequestData();
        data.setCart(priced.getCart());
        data.setCartId(priced.getCartId());
        data.setTotal(priced.getCart().getTotal());
        data.putParameter("id", "credit");
        MobileShopSession.setConfirmedPurchase(context, true);

        BuyResponse bought = (BuyResponse) new BuyRequest(context, data).execute();
        assertTrue(bought.isOrderPlaced());
        assertTrue(bought.getTicketInfo().isTicketIssued());
        // The purchase id of the issued ticket must equal the first purchase id of the customer's
        // first order recorded by the stub. This ties the response to the order on the server
        // side.
        assertEquals(bought.getTicket().getPurchaseId(), stub.getState().getOrders("anna").get(0).purchaseIds.get(0));
    }

    private void login() throws Exception {
        LoginResponse response = (LoginResponse) LoginRequest.create(context, new LoginCredentials("anna", "anna-secret")).execute();
        // Passing the authorizations to MobileShopSession is what lets the later cart price and
        // buy requests run as the logged-in customer.
        MobileShopSession.loginWithAuthorization(context, "anna", response.getAuthorizations(), true);
    }

    /**
     * Fields are written with single quotes, as in 'quantity':'2'. Every single quote in the
     * assembled string is turned into a double quote before parsing, so field values cannot
     * contain a quote of their own.
     */
    private CartPriceResponse price(String fields) throws Exception {
        CartPrice cart = GsonProvider.getGson().fromJson(("{'products':[{'guid':'g1','identifier':"
                + "{'type':'tickeos','service':'stub','ref':'single'},'fields':{" + fields + "}}]}").replace('\'', '"'), CartPrice.class);
        return (CartPriceResponse) CartPriceRequest.create(context, new CartPriceItem(null, cart), 1).execute();
    }
}
