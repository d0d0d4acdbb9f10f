/*
 * Fetches cart prices from the active backend without authentication. It parses them into a map
 * from string keys to CartProduct entries, using CartPriceMapType to supply the generic type.
 */
package de.rendavia.mticket.request.product;

import android.content.Context;

import com.google.gson.JsonParseException;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CartPriceRequest extends TickeosPostRequest {

    public CartPriceRequest(Context context) {
        super(context, BackendRegistry.getActiveBackend().getCartPriceUrl());
    }

    @Override
    protected Object parseResponse(BaseHttpResponse httpResponse) {
        Map<String, CartProduct> cartPrices;
        Type type = new CartPriceMapType().getType();
        // Malformed JSON is caught, logged and replaced by an empty map. An empty body instead
        // makes Gson return null, which is passed through unchanged.
        try {
            cartPrices = GsonProvider.getGson().fromJson(httpResponse.getBody(), type);
        } catch (JsonParseException exception) {
            LogCat.e("TickeosPostRequest", "createResponseObject:" +
                    exception.getClass().getSimpleName() + exception.getMessage());
            // Callers therefore get malformed input back as an empty price map rather than as an
            // exception.
            cartPrices = new HashMap<>();
        }
        return cartPrices;
    }

    @Override
    protected boolean needsAuthentication() {
        return false;
    }
}
