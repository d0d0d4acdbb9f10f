/*
 * Captures the generic type Map<String, CartProduct> at runtime so Gson can deserialize into it
 * despite type erasure.
 */
package de.rendavia.mticket.request.product;

import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.model.cartprice.CartProduct;

import java.util.Map;

class CartPriceMapType extends TypeToken<Map<String, CartProduct>> {
}
