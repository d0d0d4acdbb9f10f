/*
 * Receives the result of the remote location search started in startRemoteSearch. On status 200 it
 * switches the fragment to MODE_REMOTE, stores the server list, shows it unfiltered and scrolls to
 * the adapter's target. Any other status opens an error dialog and reports the message to
 * tracking. In both cases it clears searchCall and hides the progress bar, so setLoading and the
 * next updateSearchState treat the search as finished.
 */
package de.rendavia.mticket.fragment.location;

import android.view.View;

import app.galtador.ui.RequestExecutor;
import app.galtador.ui.ResponseWrapper;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.location.PlaceLocation;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.tracking.TrackingManager;

import java.util.List;

class SearchResponseListener implements RequestExecutor.ResultListener<List<PlaceLocation>> {
	final LocationFragment fragment;
	final String query;

	SearchResponseListener(LocationFragment fragment, String query) {
		this.fragment = fragment;
		this.query = query;
	}

	@Override
	public void onResult(ResponseWrapper<List<PlaceLocation>> result) {
		HttpResponseStatus resp = result.getResponse()
				.getStatus();
		if (resp.getStatusCode() == 200) {
			// switch to the server results
			fragment.mode = LocationFragment.MODE_REMOTE;
			List<PlaceLocation> candidates = result.getResult();
			fragment.serverLocations = candidates;
			fragment.showServerResults();
			LocationFragment.scrollToTop(fragment);
		} else {
			// network error etc
			ErrorDialogs.buildErrorDialog(
					fragment.mActivity, resp).show();
			String errorMsg = ErrorDialogs.getErrorMessage(
					fragment.getActivity(), resp, null).toString();
			TrackingManager.getTracker().trackErrorEvent(
					"global", errorMsg);
		}
		fragment.searchCall = null;
		fragment.mProgressbarHorizontal
				.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAuthRequired() {
		LogCat.e("LocationFragment", "requestUpdate: onAuthRequired");
	}
}
