/*
 * Request task for a revoke. On success it shows the response message as a long toast and rebuilds
 * the fragment's permission list from the permissions in the reply. On reset it clears the
 * fragment's revokeCall.
 */
package de.rendavia.mticket.fragment.tconnect;

import android.widget.Toast;

import de.rendavia.mticket.model.tconnect.TConnectRevokeResponse;
import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;

class TConnectRevokeCallback extends RequestTask<TConnectRevokeResponse> {

    final TConnectListFragment outer;

    TConnectRevokeCallback(TConnectListFragment outer, RequestCallback callback) {
        super(callback);
        this.outer = outer;
    }

    @Override
    protected void onSuccess(TConnectRevokeResponse data) {
        Toast.makeText(this.outer.getContext(), data.getMessage(), Toast.LENGTH_LONG).show();
        TConnectListFragment.updateList(outer, data.getPermissions());
    }

    @Override
    protected void onReset() {
        this.outer.revokeCall = null;
    }
}
