package de.rendavia.mticket.fragment.password;

import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.InfoDialogs;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.helper.ProgressHelper;
import de.rendavia.mticket.model.password.PasswordChangeResult;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.session.SessionLogoutTask;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;
import app.galtador.ui.RequestExecutor;
import app.galtador.ui.ResponseWrapper;

/**
 * Handles the server answer to a password change post. A missing result restores the form and
 * shows an error dialog. Otherwise, while the fragment is visible, it shows server error details
 * on the form, a general error dialog, or a success dialog whose button or dismissal leaves the
 * screen. A LOGOUT action from the server ends a credential session in the background and leaves
 * the screen if no success dialog was shown.
 */
class PasswordSaveCallback implements RequestExecutor.ResultListener<PasswordChangeResult> {
    final PasswordChangeFragment fragment;

    PasswordSaveCallback(PasswordChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAuthRequired() {
        LogCat.w("CustomerLoginCredentialsFragment", "onAuthRequired");
    }

    @Override
    public void onResult(ResponseWrapper<PasswordChangeResult> response) {

        // Without a response there is no status to show, so the call ends after logging and leaves
        // the progress state that saveChanges set.
        if (response.getResponse() == null) {
            LogCat.e("CustomerLoginCredentialsFragment", "onRequestResult: password change reponse is null");
            return;
        }

        // start callback routine
        final HttpResponseStatus status = response.getResponse().getStatus();

        // check response for errors
        if (response.getResult() == null) {
            // reset UI elements to standard state
            if (fragment.isVisible()) {
                // The UI is reset only when the fragment is visible, but the error dialog below is
                // shown in either case.
                fragment.showFormArea();
                fragment.updateProgressBar(false, "");
                ProgressHelper.hide(fragment.getActivity());
                fragment.getNavigationController().setActionEnabled(true);
            }
            // show error
            ErrorDialogs.buildErrorDialog(fragment.mActivity, status).show();
            TrackingManager.getTracker().trackErrorEvent("global",
                    ErrorDialogs.getErrorMessage(fragment.getActivity(), status, null).toString());
            return;
        }

        final PasswordChangeResult details = response.getResult();

        // Records whether the success dialog was shown, because then its listeners pop the back
        // stack and the logout branch must not.
        boolean wasSuccess = false;

        // reset UI elements to standard state
        if (fragment.isVisible()) {
            fragment.showFormArea();
            fragment.updateProgressBar(false, "");
            ProgressHelper.hide(fragment.getActivity());
            fragment.getNavigationController().setActionEnabled(true);

            // Field errors go to the form only when the form exists and the result is flagged as
            // an error; a non-200 status without that flag gets the general dialog.
            if (status.getStatusCode() != 200 || details.isError()) {
                // update form with server response
                if (fragment.passwordForm == null || !details.isError()) {
                    // server internal error or error message without details
                    ErrorDialogs.buildErrorDialog(fragment.mActivity, status).show();
                    TrackingManager.getTracker().trackErrorEvent("global", ErrorDialogs.getErrorMessage(fragment.getActivity(), status, null).toString());
                } else {
                    // has error details
                    fragment.passwordForm.handleErrors(details.getErrors());
                }
            } else {
                String message = fragment.getString(R.string.passwordchange_saved_successful_msg);
                // A server message replaces the default success text, and a returned username is
                // stored in the session.
                if (details.hasMessage()) {
                    message = details.getMessage();
                }
                if (details.hasUsername()) {
                    MobileShopSession.setUsername(fragment.mActivity, details.getUsername());
                }

                // submit successful. Popup dialog to notice customer
                final AlertDialog.Builder builder = InfoDialogs.createInfoDialog(fragment.mActivity);
                // Leaving the screen is left to the dialog listeners, which pop the back stack.
                builder.setMessage(message)
                        .setTitle(null)
                        .setOnDismissListener(new SaveDismissListener(this));
                builder.setNeutralButton(R.string.dialog_set, new SaveDoneClickListener(this))
                        .show();

                wasSuccess = true;
            }
        }

        // Check for logout request by server
        if (details.getAction() != null && "LOGOUT".equalsIgnoreCase(details.getAction().getType())) {
            // This is reached even when the fragment was not visible, because the action check
            // sits outside the visibility block; the type match ignores case.
            LogCat.w("CustomerLoginCredentialsFragment", "Logout requested by server!");
            if (MobileShopSession.hasCredentialLogin(fragment.getContext())) {
                // log out in background
                new SessionLogoutTask(fragment.getContext())
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // When no success dialog was shown, nothing else leaves the screen, so the back stack
            // is popped here.
            if (!wasSuccess) {
                fragment.getFragmentManager().popBackStack();
            }
        }
    }
}
