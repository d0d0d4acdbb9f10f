/*
 * Asks the active backend, with authentication, for the external link layout by posting an empty
 * JSON object, and maps the reply onto ExternalLinkLayout.
 */
package de.rendavia.mticket.request.linkexternal;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.linkexternal.ExternalLinkLayout;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

public class LinkExternalRequest extends TickeosPostRequest {

    public LinkExternalRequest(final Context context) {
        // Only the context is taken from the caller; the body is a fixed empty JSON object.
        super(context, BackendRegistry.getActiveBackend().getLinkExternalUrl(), "{}");
    }

    @Override
    protected Object parseResponse(final BaseHttpResponse response) {
        return GsonProvider.getGson().fromJson(response.getBody(), ExternalLinkLayout.class);
    }

    @Override
    protected boolean needsAuthentication() {
        return true;
    }

}
