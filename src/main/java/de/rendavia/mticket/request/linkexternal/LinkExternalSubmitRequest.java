/*
 * Submits a caller-built JSON payload to the active backend's external link submit URL as an
 * authenticated POST and reads the reply as ExternalLinkErrors.
 */
package de.rendavia.mticket.request.linkexternal;

import android.content.Context;

import com.google.gson.JsonObject;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.linkexternal.ExternalLinkErrors;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

public class LinkExternalSubmitRequest extends TickeosPostRequest {

    public LinkExternalSubmitRequest(final Context context, final JsonObject payload) {
        // The JsonObject is turned into text with toString, which Gson renders as compact JSON.
        super(context, BackendRegistry.getActiveBackend().getLinkExternalSubmitUrl(), payload.toString());
    }

    @Override
    protected Object parseResponse(final BaseHttpResponse response) {
        // The reply is mapped onto ExternalLinkErrors on every call, so callers read the submit
        // outcome from that object.
        return GsonProvider.getGson().fromJson(response.getBody(), ExternalLinkErrors.class);
    }

    @Override
    protected boolean needsAuthentication() {
        return true;
    }

}
