/*
 * Sends a caller-built JSON object to the active backend's password-change URL as an authenticated
 * POST and turns the reply into a PasswordChangeResult.
 */
package de.rendavia.mticket.request.password;

import android.content.Context;

import com.google.gson.JsonObject;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.password.PasswordChangeResult;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

public class PasswordChangeRequest extends TickeosPostRequest {

    public PasswordChangeRequest(Context context, JsonObject jsonRequest) {
        // The JSON object is turned into a string before the base constructor runs, so later edits
        // to that object do not change the body.
        super(context, BackendRegistry.getActiveBackend().getPasswordChangeUrl(), jsonRequest.toString());
    }

    @Override
    protected Object parseResponse(BaseHttpResponse httpResponse) {
        return GsonProvider.getGson().fromJson(httpResponse.getBody(), PasswordChangeResult.class);
    }

    @Override
    protected boolean needsAuthentication() {
        return true;
    }
}
