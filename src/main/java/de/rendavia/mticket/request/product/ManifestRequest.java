/*
 * Loads the manifest from the active backend by POST and parses it with a Gson configured for
 * year-month-day dates. Authentication is requested only when the backend supports dynamic content
 * and the session has a credential login, is logged in and requires dynamic content.
 */
package de.rendavia.mticket.request.product;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.model.manifest.Manifest;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;
import de.rendavia.mticket.session.MobileShopSession;

public class ManifestRequest extends TickeosPostRequest {

    public ManifestRequest(Context context) {
        super(context, BackendRegistry.getActiveBackend().getManifestUrl());
    }

    @Override
    protected boolean needsAuthentication() {
        return BackendRegistry.getActiveBackend().supportsDynamicContent()
                && MobileShopSession.hasCredentialLogin(getContext())
                && MobileShopSession.isLoggedIn(getContext())
                && MobileShopSession.isDynamicContentRequired(getContext());
    }

    @Override
    protected Object parseResponse(BaseHttpResponse httpResponse) {
        // A fresh Gson with the yyyy-MM-dd date pattern is built on each call; the shared
        // GsonProvider instance is not used here.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd")
                .create();
        return gson.fromJson(httpResponse.getBody(), Manifest.class);
    }

}
