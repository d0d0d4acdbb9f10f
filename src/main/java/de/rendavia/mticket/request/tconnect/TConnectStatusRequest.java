/*
 * Asks for the T-Connect status with an authenticated POST of an empty JSON object to the active
 * backend's status URL, and parses the reply into a TConnectListResponse.
 */
package de.rendavia.mticket.request.tconnect;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.tconnect.TConnectListResponse;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

/**
 * Gets the status of T-Connect.
 */
public class TConnectStatusRequest extends TickeosPostRequest {

    /**
     * Constructor.
     *
     * @param context application context
     */
    public TConnectStatusRequest(final Context context) {
        // No parameters are needed, so the body is the literal "{}".
        super(context, BackendRegistry.getActiveBackend().getTConnectStatusUrl(), "{}");
    }

    @Override
    protected TConnectListResponse parseResponse(final BaseHttpResponse response) {
        return GsonProvider.getGson().fromJson(response.getBody(), TConnectListResponse.class);
    }

    @Override
    protected boolean needsAuthentication() {
        return true;
    }
}
