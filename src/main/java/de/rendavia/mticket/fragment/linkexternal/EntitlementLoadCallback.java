/*
 * Receives the result of the request that loads the form layout for the entitlement fragment. On
 * HTTP 200 it stores the layout on the fragment, copies it into the fragment's arguments, and has
 * the fragment build the form. Any other status shows an error dialog whose button leaves the
 * screen, and the error is tracked. A missing response shows the retry dialog instead.
 */
package de.rendavia.mticket.fragment.linkexternal;

import android.os.Bundle;

import app.galtador.ui.R;
import app.galtador.ui.RequestExecutor.ResultListener;
import app.galtador.ui.ResponseWrapper;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.model.linkexternal.ExternalLinkLayout;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.tracking.TrackingManager;

import java.net.HttpURLConnection;

class EntitlementLoadCallback implements ResultListener<ExternalLinkLayout> {

	final LinkExternalEntitlementFragment owner;

	EntitlementLoadCallback(LinkExternalEntitlementFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(ResponseWrapper<ExternalLinkLayout> response) {

		// A result that arrives while the fragment is not visible is dropped entirely, and the
		// form is not built from it.
		if (owner.isVisible()) {
			owner.updateProgressBar(false, "");

			if (response.getResponse() != null) {
				HttpResponseStatus status = response.getResponse().getStatus();
				if (status.getStatusCode() == HttpURLConnection.HTTP_OK) {

					owner.entitlement = response.getResult();
					// Putting the layout into the arguments lets onCreate find it after
					// recreation, and it makes onSaveInstanceState skip writing it again into the
					// saved state.
					final Bundle loaderArgs = owner.getArguments();
					if (loaderArgs != null) {
						loaderArgs.putParcelable(LinkExternalEntitlementFragment.EXTRA_EXTERNAL_ENTITLEMENT, owner.entitlement);
					}
					owner.applyEntitlement();

				} else {
					ErrorDialogs.buildErrorDialog(owner.mActivity, status)
							.setNeutralButton(R.string.dialog_set, new PopBackStackListener(this))
							.show();
					String errorText = ErrorDialogs.getErrorMessage(owner.getActivity(), status, null).toString();
					TrackingManager.getTracker().trackErrorEvent("global", errorText);
				}
			} else {
				owner.showEntitlementError();
			}
		}
	}

	@Override
	public void onAuthRequired() {
	}
}
