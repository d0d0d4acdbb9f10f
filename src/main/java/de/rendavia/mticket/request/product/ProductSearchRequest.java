/*
 * Posts to the active backend's product-search URL and parses the reply into the same
 * ProductCatalog shape as the product list.
 */
package de.rendavia.mticket.request.product;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;
import de.rendavia.mticket.session.MobileShopSession;

public class ProductSearchRequest extends TickeosPostRequest {

    public ProductSearchRequest(Context context) {
        super(context, BackendRegistry.getActiveBackend().getProductSearchUrl());
    }

    @Override
    protected boolean needsAuthentication() {
        // Authentication is requested only when the backend supports dynamic content and the
        // session has a credential login, is logged in and requires dynamic content. This is the
        // same rule as ProductListRequest.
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
