/*
 * Requests a password reset for a username without requiring authentication. The name is wrapped
 * in a one-field JSON body and posted to the active backend's reset URL, and the reply is parsed
 * into a PasswordResetResult.
 */
package de.rendavia.mticket.request.password;

import android.content.Context;

import com.google.gson.JsonObject;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.password.PasswordResetResult;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

public class PasswordResetRequest extends TickeosPostRequest {

    public PasswordResetRequest(Context context, String username) {
        super(context, BackendRegistry.getActiveBackend().getPasswordResetUrl(), PasswordResetRequest.toUsernameJson(username));
    }

    /**
     * This is static because it runs inside the super call, before the instance exists. A username
     * of user1 yields the body {"username":"user1"}.
     */
    private static String toUsernameJson(String username) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("username", username);
        return jsonObject.toString();
    }

    @Override
    protected Object parseResponse(BaseHttpResponse httpResponse) {
        return GsonProvider.getGson().fromJson(httpResponse.getBody(), PasswordResetResult.class);
    }

    @Override
    protected boolean needsAuthentication() {
        return false;
    }
}
