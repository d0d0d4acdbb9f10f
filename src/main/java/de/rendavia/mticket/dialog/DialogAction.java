/*
 * Dialog button handler base whose factory maps an action name to a concrete action. A click reads
 * the username from the session, wraps it in an EmailAccount and runs an EmailRequest through a
 * RequestExecutor that reports to ResubmitMailCallback.
 */
package de.rendavia.mticket.dialog;

import android.content.Context;
import android.content.DialogInterface;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.exception.NoUsernameException;
import de.rendavia.mticket.model.email.EmailAccount;
import de.rendavia.mticket.request.email.EmailRequest;
import de.rendavia.mticket.session.MobileShopSession;
import app.galtador.ui.RequestExecutor;

public abstract class DialogAction implements DialogInterface.OnClickListener {
    private final Context context;

    public DialogAction(final Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Precondition: this is a ResubmitMailAction, the only type create returns; any other
        // subclass fails this cast.
        final ResubmitMailAction action = (ResubmitMailAction) this;
        try {
            String username = MobileShopSession.getUsername(action.getContext());
            final EmailAccount account = new EmailAccount(username);
            final EmailRequest request = new EmailRequest(action.getContext(), account);
            new RequestExecutor<>(new ResubmitMailCallback(action)).execute(request);
        } catch (NoUsernameException e) {
            // Without a stored username no request is sent; the case is only logged.
            LogCat.e("ResubmitMailAction", "onClick: no username");
        }
    }

    /* Factory Method -- call this to get a type-specific instance */
    public static DialogAction create(final Context context, final String actionName) {
        if ("resubmit-registration-mail".equals(actionName)) {
            return new ResubmitMailAction(context);
        }
        // Any other name, and null, yields null, so callers must check the result.
        return null;
    }
}
