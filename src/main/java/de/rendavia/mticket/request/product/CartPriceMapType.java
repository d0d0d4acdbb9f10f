package de.rendavia.mticket.request.product;

import de.rendavia.gson.reflect.TypeToken;
import de.rendavia.mticket.model.cartprice.CartPrice2;

import java.util.Map;

/**
 * Keeps the generic map type, which erasure would drop, so Gson can read it.
 */
class CartPriceMapType extends TypeToken<Map<String, CartPrice2>> {
}
