/*
 * Loads the message bundle as a language-specific static GET resource without authentication and
 * parses it into a MessageBundle with the shared Gson. Its fallback is the POST-based
 * MessagesRequest, which parses the same type.
 */
package de.rendavia.mticket.request.product;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.manifest.MessageBundle;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.BaseHttpRequest;
import de.rendavia.mticket.request.StaticGetRequest;
import de.rendavia.mticket.request.TickeosPostRequest;

public class StaticMessagesRequest extends StaticGetRequest {

    public StaticMessagesRequest(Context context) {
        super(context, BackendRegistry.getActiveBackend().getStaticMessagesUrl(BaseHttpRequest.getLanguage(context)));
    }

    @Override
    protected boolean needsAuthentication() {
        return false;
    }

    @Override
    public TickeosPostRequest<MessageBundle> createFallbackRequest() {
        return new MessagesRequest(getContext());
    }

    @Override
    protected Object parseResponse(BaseHttpResponse httpResponse) {
        return GsonProvider.getGson().fromJson(httpResponse.getBody(), MessageBundle.class);
    }

    @Override
    protected String getEndpointName() {
        return "TICKeosStaticMessagesRequest";
    }
}
