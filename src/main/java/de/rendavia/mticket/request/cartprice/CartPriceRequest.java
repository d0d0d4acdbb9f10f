/*
 * Asks the backend to price a shopping cart, and uses an integer mode to decide whether and how
 * the request is authenticated. The create factory may promote the mode and normalizes the cart
 * before the constructor serializes it into the body, so normalize must run first for the sent
 * JSON to match. needsAuthentication and applyAuthentication both read the mode and the session's
 * auth type, and anonymous users in "active_ask" mode are blocked until the cart is confirmed.
 */
package de.rendavia.mticket.request.cartprice;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.exception.MobileShopException;
import de.rendavia.mticket.model.cartprice.CartItem;
import de.rendavia.mticket.model.cartprice.CartPriceItem;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;

public class CartPriceRequest extends TickeosPostRequest {

    private int mode;
    /**
     * Kept after serialization so applyAuthentication can check whether the cart has been
     * confirmed.
     */
    private final CartPriceItem cartPrice;

    private CartPriceRequest(Context context, CartPriceItem cartPrice, int mode) {
        super(context, BackendRegistry.getActiveBackend().getCartPriceUrl(), GsonProvider.getGson().toJson(cartPrice));
        this.mode = mode;

        this.cartPrice = cartPrice;
    }

    public static CartPriceRequest create(Context context, CartPriceItem cartPrice, int mode) {
        if(cartPrice.getCart().hasItems()) {
            // mode -1 becomes 1 if any cart item requires confirmation
            for(CartItem item : cartPrice.getCart().getItems()) {
                // Only an unset mode of -1 is promoted; for example items [no confirmation,
                // requires confirmation] with mode -1 give mode 1, while mode 0 stays 0.
                if(item.isRequiresConfirmation() && mode == -1) {
                    mode = 1;
                    break;
                }
            }
        }

        cartPrice.normalize();

        return new CartPriceRequest(context, cartPrice, mode);
    }

    @Override
    protected boolean needsAuthentication() {
        switch (mode) {
            case 0:
                switch (MobileShopSession.getAuthType(getContext())) {
                    case ANONYMOUS:
                        // Anonymous users are authenticated unless the confirmation mode is "active_ask"
                        return !"active_ask".equals(Clock.getAnonymousType(getContext()));
                    default:
                        // For other auth types in mode 0, authentication follows the login state.
                        return MobileShopSession.isLoggedIn(getContext());
                }
            case 1:
            case 2:
            case 3:
            case 4:
                return true;
            default:
                // Any mode outside 0–4, including an unpromoted -1, depends on whether the session
                // needs dynamic content.
                return MobileShopSession.isDynamicContentRequired(getContext());
        }
    }

    @Override
    protected Object parseResponse(BaseHttpResponse response) {
        CartPriceResponse cartPriceResponse = GsonProvider.getGson().fromJson(response.getBody(), CartPriceResponse.class);
        return cartPriceResponse;
    }

    @Override
    protected void applyAuthentication() throws MobileShopException {
        if(mode == 2) {
            // Mode 2 sends only the device identifier and no auth type headers.
            addDeviceIdentifier();
        } else if(MobileShopSession.getAuthType(getContext()) == MobileShopAuthType.ANONYMOUS && "active_ask".equals(Clock.getAnonymousType(getContext())) && !cartPrice.getCart().isConfirmed()) {
            throw new MobileShopException("Anonymous confirmation required");
        } else {
            super.applyAuthentication();
        }
    }

}
