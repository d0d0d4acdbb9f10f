/*
 * Posts login credentials, serialized as JSON, to a login URL without authentication and parses
 * the reply into a LoginResponse. create takes the URL from the active backend, while the public
 * constructor accepts any URL.
 */
package de.rendavia.mticket.request.login;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.login.LoginCredentials;
import de.rendavia.mticket.model.login.LoginResponse;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

import java.net.URL;

public class LoginRequest extends TickeosPostRequest {

    public LoginRequest(final Context context, final URL url, final LoginCredentials credentials) {
        // Credentials are serialized with the shared Gson, so their fields appear in the body
        // under the names Gson maps them to.
        super(context, url, GsonProvider.getGson().toJson(credentials));

        // The device identifier can only be added once the base request exists, since the super
        // call has to come first.
        addDeviceIdentifier();
    }

    public static LoginRequest create(final Context context, final LoginCredentials credentials) {
        final URL url = BackendRegistry.getActiveBackend().getLoginUrl();

        return new LoginRequest(context, url, credentials);
    }

    @Override
    protected Object parseResponse(final BaseHttpResponse response) {
        return GsonProvider.getGson().fromJson(response.getBody(), LoginResponse.class);
    }

    @Override
    protected boolean needsAuthentication() {
        // Sent without session authentication; the credentials travel in the body instead.
        return false;
    }
}
