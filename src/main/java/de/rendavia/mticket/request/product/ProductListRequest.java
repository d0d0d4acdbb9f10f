/*
 * Loads the product list from the active backend by POST and parses it into a ProductCatalog.
 */
package de.rendavia.mticket.request.product;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;
import de.rendavia.mticket.session.MobileShopSession;

public class ProductListRequest extends TickeosPostRequest {

    public ProductListRequest(Context context) {
        super(context, BackendRegistry.getActiveBackend().getProductListUrl());
    }

    @Override
    protected boolean needsAuthentication() {
        // All four checks must hold for authentication to be requested. The && chain stops at the
        // first false, so for a backend without dynamic content the session is never queried.
        return BackendRegistry.getActiveBackend().supportsDynamicContent()
                && MobileShopSession.hasCredentialLogin(getContext())
                && MobileShopSession.isLoggedIn(getContext())
                && MobileShopSession.isDynamicContentRequired(getContext());
    }

    @Override
    protected Object parseResponse(BaseHttpResponse httpResponse) {
        return GsonProvider.getGson().fromJson(httpResponse.getBody(), ProductCatalog.class);
    }
}
