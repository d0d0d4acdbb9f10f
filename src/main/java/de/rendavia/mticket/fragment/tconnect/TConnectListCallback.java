/*
 * Request task that loads the TConnect permission list for TConnectListFragment. On success it
 * rebuilds the fragment's list from the returned permissions. On reset it hides the progress bar
 * and spinner and clears the fragment's loadCall.
 */
package de.rendavia.mticket.fragment.tconnect;

import android.view.View;

import de.rendavia.mticket.model.tconnect.TConnectListResponse;
import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;

class TConnectListCallback extends RequestTask<TConnectListResponse> {

    final TConnectListFragment outer;

    TConnectListCallback(TConnectListFragment outer, RequestCallback callback) {
        super(callback);
        this.outer = outer;
    }

    @Override
    protected void onSuccess(TConnectListResponse data) {
        TConnectListFragment.updateList(outer, data.getPermissions());
    }

    @Override
    protected void onReset() {
        this.outer.updateProgressBar(false, "");
        this.outer.loadingSpinner.setVisibility(View.GONE);
        this.outer.loadCall = null;
    }
}
