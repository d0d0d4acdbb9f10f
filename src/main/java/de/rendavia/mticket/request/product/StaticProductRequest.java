/*
 * Loads the product catalog as a language-specific static GET resource without authentication and
 * parses it into a ProductCatalog. Its fallback is ProductListRequest, which parses the same type.
 */
package de.rendavia.mticket.request.product;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.BaseHttpRequest;
import de.rendavia.mticket.request.StaticGetRequest;
import de.rendavia.mticket.request.TickeosPostRequest;

public class StaticProductRequest extends StaticGetRequest {

    public StaticProductRequest(Context context) {
        // The language from BaseHttpRequest.getLanguage selects the backend's static product URL.
        super(context, BackendRegistry.getActiveBackend().getStaticProductUrl(BaseHttpRequest.getLanguage(context)));
    }

    @Override
    protected boolean needsAuthentication() {
        return false;
    }

    @Override
    public TickeosPostRequest createFallbackRequest() {
        // The fallback POST can require authentication under dynamic content, even though this
        // static request never does.
        return new ProductListRequest(getContext());
    }

    @Override
    protected Object parseResponse(BaseHttpResponse httpResponse) {
        return GsonProvider.getGson().fromJson(httpResponse.getBody(), ProductCatalog.class);
    }

    @Override
    protected String getEndpointName() {
        return "TICKeosStaticProductRequest";
    }
}
