package de.rendavia.mticket.request.email;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.model.email.EmailAccount;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

/**
 * Backend request using {@link EmailAccount} (JSON) as POST data.
 */
public class EmailRequest extends TickeosPostRequest
{
    /**
     * Constructor
     * @param context The context
     * @param emailAccount The email and parameters
     */
    public EmailRequest(Context context, EmailAccount emailAccount) {
        // The body comes from toJson on the account, which writes it with the shared Gson instance.
        super(context, BackendRegistry.getActiveBackend().getEmailUrl(), emailAccount.toJson());
    }

    /*
     * No response data is parsed for this request.
     */
    @Override
    protected Object parseResponse(BaseHttpResponse response) {
        // Callers always get null as the parsed result. This request is sent without
        // authentication.
        return null;
    }

    @Override
    protected boolean needsAuthentication() {
        return false;
    }
}
