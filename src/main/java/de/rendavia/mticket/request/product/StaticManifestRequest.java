/*
 * Loads the manifest as a language-specific static GET resource and parses it exactly like
 * ManifestRequest, with a fresh Gson using the yyyy-MM-dd date pattern. It needs no authentication
 * and names ManifestRequest as its fallback, so both paths yield a Manifest.
 */
package de.rendavia.mticket.request.product;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.model.manifest.Manifest;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.BaseHttpRequest;
import de.rendavia.mticket.request.StaticGetRequest;
import de.rendavia.mticket.request.TickeosPostRequest;

public class StaticManifestRequest extends StaticGetRequest {

    public StaticManifestRequest(Context context) {
        // The language from BaseHttpRequest.getLanguage is passed to the backend to build the
        // static manifest URL.
        super(context, BackendRegistry.getActiveBackend().getStaticManifestUrl(BaseHttpRequest.getLanguage(context)));
    }

    @Override
    protected boolean needsAuthentication() {
        return false;
    }

    @Override
    public TickeosPostRequest createFallbackRequest() {
        return new ManifestRequest(getContext());
    }

    @Override
    protected Object parseResponse(BaseHttpResponse httpResponse) {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd")
                .create();
        return gson.fromJson(httpResponse.getBody(), Manifest.class);
    }

    @Override
    protected String getEndpointName() {
        return "TICKeosStaticManifestRequest";
    }

}
