/*
 * Posts a JSON object built by the caller, as it is, to the active backend's T-Connect JSON URL
 * with authentication, and parses the reply into a TConnectRevokeResponse.
 */
package de.rendavia.mticket.request.tconnect;

import android.content.Context;

import com.google.gson.JsonObject;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.tconnect.TConnectRevokeResponse;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

/**
 * Request for getting a single T-Connect Json object
 */
public class TConnectJsonRequest extends TickeosPostRequest {
    /**
     * Constructor.
     *
     * @param context application context
     */
    public TConnectJsonRequest(Context context, JsonObject jsonObject)
    {
        // JsonObject.toString() produces the JSON text directly, so this body does not pass
        // through the shared Gson's serialization settings.
        super(context, BackendRegistry.getActiveBackend().getTConnectJsonUrl(), jsonObject.toString());
    }

    @Override
    protected TConnectRevokeResponse parseResponse(BaseHttpResponse response)
    {
        return GsonProvider.getGson().fromJson(response.getBody(), TConnectRevokeResponse.class);
    }

    @Override
    protected boolean needsAuthentication()
    {
        return true;
    }

}
