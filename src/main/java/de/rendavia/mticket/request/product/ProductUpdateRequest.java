/*
 * Fetches updated product details by posting Gson-serialized LayoutParams to the active backend's
 * product-update URL and parsing the reply into a ProductDetail.
 */
package de.rendavia.mticket.request.product;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.product.LayoutParams;
import de.rendavia.mticket.model.product.ProductDetail;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;
import de.rendavia.mticket.session.MobileShopSession;

public class ProductUpdateRequest extends TickeosPostRequest {

    public ProductUpdateRequest(Context context, LayoutParams params) {
        super(context, BackendRegistry.getActiveBackend().getProductUpdateUrl(), GsonProvider
                .getGson().toJson(params));
    }

    @Override
    protected boolean needsAuthentication() {
        // Unlike the list and search requests, authentication depends only on a credential login
        // and a logged-in session, not on dynamic-content support.
        return MobileShopSession.hasCredentialLogin(getContext())
                && MobileShopSession.isLoggedIn(getContext());
    }

    @Override
    protected Object parseResponse(BaseHttpResponse httpResponse) {
        // A null response yields null instead of a NullPointerException from getBody.
        if (httpResponse == null) {
            return null;
        }
        return GsonProvider.getGson().fromJson(httpResponse.getBody(), ProductDetail.class);
    }
}
