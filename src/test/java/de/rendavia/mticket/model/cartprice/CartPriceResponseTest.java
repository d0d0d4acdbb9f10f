/*
 * Robolectric test that the shared Gson from GsonProvider reads a cart price answer into
 * CartPriceResponse, keeping its ids, its status, both price amounts and its product- and
 * cart-level errors. It then checks that a cart product serializes back with its form fields
 * unchanged, since those fields are sent again with the next request.
 */
package de.rendavia.mticket.model.cartprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.price.PriceError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CartPriceResponseTest {

    @Test
    public void cartPriceAnswerKeepsItsErrorsPricesAndTheProductsForm() {
        // Single quotes keep the JSON readable inside Java literals and are turned into double
        // quotes at the end. The same product identifier object appears both in the product and in
        // its error.
        String id = "{'type':'tickeos','service':'stub','ref':'single'}";
        // total_price is 0.00 while the cart total is 5.80, so the two amounts must come from
        // separate fields. Quantity 9 carries a field error, and the cart-level voucher error is
        // marked non-blocking.
        String answer = ("{'cart_id':'C-1','total_price':'0.00','cart_status':{'has_items':true,'has_price_changes':true},"
                + "'cart':{'products':[{'guid':'g1','identifier':" + id + ",'fields':{'quantity':'9','zones':'2'},"
                + "'currency':'EUR','errors':[{'product_identifier':" + id + ",'block':'fields','field':'quantity',"
                + "'message':'Anzahl Personen muss zwischen 1 und 5 liegen'}]}],"
                + "'total':{'amount':'5.80','currency':'EUR'},'buyable':false,"
                + "'errors':[{'block':'summary','field':'voucher','message':'Gutschein X ist unbekannt','blocking':false}]}}")
                .replace('\'', '"');

        CartPriceResponse response = GsonProvider.getGson().fromJson(answer, CartPriceResponse.class);
        assertEquals("C-1", response.getCartId());
        assertTrue(response.getCartStatus().hasPriceChanges());
        // compareTo is used because BigDecimal.equals also compares scale: "0.00" has scale 2,
        // while BigDecimal.ZERO has scale 0.
        assertEquals(0, BigDecimal.ZERO.compareTo(response.getTotalPrice().getAmount()));
        // Plain equals works here because both values are built from "5.80" and so share scale 2.
        assertEquals(new BigDecimal("5.80"), response.getCart().getTotal().getAmount());
        assertEquals("EUR", response.getCart().getTotal().getCurrency());

        // The product is looked up by its guid.
        CartProduct product = response.getCart().findProduct("g1");
        PriceError fieldError = product.getErrors().get(0);
        assertEquals("fields", fieldError.getBlock());
        assertEquals("quantity", fieldError.getField());
        // an error that doesn't say otherwise blocks the purchase and is shown
        assertTrue(fieldError.isBlocking());
        assertTrue(fieldError.isVisible());
        // An explicit blocking false is kept, unlike the default that applies to the field error.
        assertFalse(response.getCart().getErrors().get(0).isBlocking());

        // the product's form values go back unchanged with the next cart price or buy request
        JsonObject sent = GsonProvider.getGson().toJsonTree(product).getAsJsonObject();
        assertEquals("9", sent.getAsJsonObject("fields").get("quantity").getAsString());
        assertEquals("g1", sent.get("guid").getAsString());
    }
}
