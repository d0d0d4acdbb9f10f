/*
 * Queries the active backend's password-state URL with an authenticated POST and maps the reply
 * onto a PasswordState.
 */
package de.rendavia.mticket.request.password;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.password.PasswordState;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

public class PasswordStateRequest extends TickeosPostRequest {

    public PasswordStateRequest(Context context) {
        // The body is an empty JSON object literal rather than no body, so the POST always carries
        // valid JSON.
        super(context, BackendRegistry.getActiveBackend().getPasswordStateUrl(), "{}");
    }

    @Override
    protected Object parseResponse(BaseHttpResponse httpResponse) {
        return GsonProvider.getGson().fromJson(httpResponse.getBody(), PasswordState.class);
    }

    @Override
    protected boolean needsAuthentication() {
        return true;
    }
}
