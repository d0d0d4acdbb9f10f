/*
 * Handles the outcome of posting a payment's HTML form. A 301 or 302 reply is not treated as an
 * error. Its Location URL goes to PaymentParameterFragment.submitRedirect, which sends the URL's
 * query to the payment processing request. Any other error status shows an error dialog and is
 * tracked. A successful reply is handled as an unknown error and also logged for the payment.
 */
package de.rendavia.mticket.buyticket.payment;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.model.log.GelfLogMessage;
import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.peer.LogStorage;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.BaseActivity;
import app.galtador.ui.R;

import java.net.MalformedURLException;
import java.net.URL;

class HtmlFormCallback extends RequestTask {
    final PaymentParameterFragment fragment;

    HtmlFormCallback(PaymentParameterFragment fragment, BaseActivity baseActivity, RequestCallback parent) {
        super(null, null);
        this.fragment = fragment;
    }

    @Override
    protected void onSuccess(Object errorMessage) {
        // The payload is read as the raw response text. The user sees only a generic unknown-error
        // message, while the form URL and the raw response go into a critical log entry inserted
        // through LogStorage.
        String rawResponse = (String) errorMessage;
        String s = fragment.getString(R.string.error_unknown_error_occured);
        ErrorDialogs.createBaseBuilder(fragment.getContext()).setMessage(s).create().show();
        TrackingManager.getTracker().trackErrorEvent("global", s);

        LogMessage msg = new GelfLogMessage(GelfLogMessage.Level.LEVEL_CRITICAL, "Fehler beim Speichern des Payments " + fragment.payment.getId(), fragment.getContext());
        msg.setMessage("Url:" + fragment.payment.getForm().getUrl() + "\nResponse: " + rawResponse);
        new LogStorage(DatabaseProvider.getInstance(fragment.getContext())).insert(msg);
    }

    @Override
    protected void onReset() {
        // Ends the progress and re-enables the action button that submitPayment disabled.
        fragment.onRequestCancelled();
    }


    @Override
    protected void handleError(BaseHttpResponse errorResponse) {
        int code = errorResponse.getStatus().getStatusCode();
        switch (code) {
            case 301:
            case 302:
                // The redirect target comes from the Location header, and its query string becomes
                // the body of the processing request.
                String locationString = errorResponse.getHeader("Location");
                URL url = null;
                try {
                    url = new URL(locationString);
                    PaymentParameterFragment.submitRedirect(fragment, url);
                    return;
                } catch (MalformedURLException e) {
                    // A malformed Location is only logged: the break skips the error dialog, so no
                    // message is shown.
                    LogCat.e("PaymentParameterFragment", "executeHtmlFormRequest: " + e.getMessage());
                }
                break;
            default: {
                ErrorDialogs.buildErrorDialog(fragment.getContext(), errorResponse.getStatus()).create().show();
                TrackingManager.getTracker().trackErrorEvent("global", ErrorDialogs.getErrorMessage(fragment.getActivity(), errorResponse.getStatus(), null).toString());
                break;
            }
        }
    }

}
