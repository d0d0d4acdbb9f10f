/*
 * Handles the response to submitting the form, and does nothing unless the fragment is visible. It
 * first clears both progress indicators and enables Send again. A missing response is only logged,
 * and a missing result shows and tracks a status error dialog. HTTP 200 with no errors shows a
 * success dialog and starts a ticket sync. Otherwise the listed field errors go to the form; if
 * the form is missing or no errors were listed, a status error dialog is shown and tracked
 * instead.
 */
package de.rendavia.mticket.fragment.linkexternal;

import androidx.appcompat.app.AlertDialog;

import app.galtador.ui.R;
import app.galtador.ui.RequestExecutor.ResultListener;
import app.galtador.ui.ResponseWrapper;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.InfoDialogs;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.helper.ProgressHelper;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.linkexternal.ExternalLinkErrors;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.tracking.TrackingManager;

import java.net.HttpURLConnection;

class SubmitCallback implements ResultListener<ExternalLinkErrors> {

    final LinkExternalEntitlementFragment owner;

    SubmitCallback(LinkExternalEntitlementFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ResponseWrapper<ExternalLinkErrors> response) {
        if (owner.isVisible()) {
            owner.updateProgressBar(false, "");
            ProgressHelper.hide(owner.getActivity());

            owner.getNavigationController().setActionEnabled(true);

            // No dialog is shown for a missing response; the user only sees Send enabled again.
            if (response.getResponse() == null) {
                LogCat.e("LinkExternalEntitlementFragment", "onRequestResult: password change reponse is null");
                return;
            }

            HttpResponseStatus status = response.getResponse().getStatus();

            // The result is checked before the status, so a non-200 response that carries a body
            // still reaches the branch below.
            if (response.getResult() == null) {
                AlertDialog.Builder error = ErrorDialogs.buildErrorDialog(owner.mActivity, status);
                error.show();
                String errorText = ErrorDialogs.getErrorMessage(owner.getActivity(), status, null).toString();
                TrackingManager.getTracker().trackErrorEvent("global", errorText);
            } else {
                ExternalLinkErrors theErrors = response.getResult();

                // For example, 400 with field errors goes to handleErrors, 200 with field errors
                // also goes to handleErrors, and 500 with an empty error list shows the status
                // dialog.
                if (status.getStatusCode() == HttpURLConnection.HTTP_OK
                        && !theErrors.hasErrors()) {

                    String message = owner.getString(R.string.external_entitlement_successful_msg);

                    InfoDialogs.createInfoDialog(owner.mActivity)
                            .setMessage(message)
                            .setTitle(owner.getString(R.string.external_entitlement_successful_title))
                            .setNeutralButton(R.string.dialog_set, new SubmitDialogListener(this))
                            .show();

                    // The sync starts right after the dialog is shown; it does not wait for the
                    // dialog to be dismissed.
                    TickeosLibraryInternal.startTicketSync(owner.getActivity(), true, false, true);

                } else {
                    if (owner.entitlementView != null && theErrors.hasErrors()) {
                        owner.entitlementView.handleErrors(theErrors.getErrors());
                    } else {
                        AlertDialog.Builder error = ErrorDialogs.buildErrorDialog(owner.mActivity, status);
                        error.show();
                        String errorText = ErrorDialogs.getErrorMessage(owner.getActivity(), status, null).toString();
                        TrackingManager.getTracker().trackErrorEvent("global", errorText);
                    }
                }
            }
        }
    }

    @Override
    public void onAuthRequired() {
    }
}
