/*
 * Retrieves the message bundle from the active backend with an unauthenticated POST and maps the
 * reply onto a MessageBundle using the shared Gson.
 */
package de.rendavia.mticket.request.product;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.manifest.MessageBundle;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

public class MessagesRequest extends TickeosPostRequest {

    public MessagesRequest(Context context) {
        super(context, BackendRegistry.getActiveBackend().getMessagesUrl());
    }

    @Override
    protected Object parseResponse(BaseHttpResponse httpResponse) {
        return GsonProvider.getGson().fromJson(httpResponse.getBody(), MessageBundle.class);
    }

    @Override
    protected boolean needsAuthentication() {
        // This returns false whatever the session state, unlike the product and manifest requests.
        return false;
    }
}
