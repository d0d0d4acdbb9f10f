/*
 * Result listener for the password reset request. Every answer first clears the progress display.
 * The form then gets the server's message on success, or an error dialog and a tracked error event
 * otherwise. An auth-required answer only clears the progress.
 */
package de.rendavia.mticket.fragment.login;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.helper.ProgressHelper;
import de.rendavia.mticket.model.password.PasswordResetResult;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.RequestExecutor;
import app.galtador.ui.ResponseWrapper;

/**
 * Handles the answer of the password reset request: shows the server's message, or the error.
 */
class ForgotPasswordCallback implements RequestExecutor.ResultListener<PasswordResetResult> {

    final BaseLoginFragment fragment;

    ForgotPasswordCallback(BaseLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(ResponseWrapper<PasswordResetResult> response) {
        // The progress is cleared before the activity check, so a spinner never stays up after the
        // form is gone.
        ProgressHelper.hide(fragment.getActivity());
        fragment.updateProgressBar(false, "");
        // Without an activity there is nothing to show the answer in.
        if (fragment.getActivity() == null) {
            return;
        }
        PasswordResetResult result = response.getResult();
        HttpResponseStatus status = response.getResponse().getStatus();
        // Both a parsed result and status OK are needed. An OK answer without a body is shown as
        // an error.
        if (result != null && status.getStatusCode() == HttpResponseStatus.OK) {
            fragment.showForgotPasswordMessageDialog(result.getMessage());
        } else {
            ErrorDialogs.buildErrorDialog(fragment.getActivity(), status).show();
            // The same status is tracked as a global error, using the text shown in the dialog.
            TrackingManager.getTracker().trackErrorEvent("global",
                    ErrorDialogs.getErrorMessage(fragment.getActivity(), status, null).toString());
        }
    }

    @Override
    public void onAuthRequired() {
        // Only the progress is cleared here; no message or error is shown.
        ProgressHelper.hide(fragment.getActivity());
        fragment.updateProgressBar(false, "");
    }
}
