/*
 * Leaves the entitlement screen when the status-error dialog shown by EntitlementLoadCallback is
 * confirmed. It reaches the fragment through the callback's owner and pops the platform fragment
 * manager, not the app's own manager.
 */
package de.rendavia.mticket.fragment.linkexternal;

import android.content.DialogInterface;

class PopBackStackListener implements DialogInterface.OnClickListener {

	final EntitlementLoadCallback callback;

	PopBackStackListener(EntitlementLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int n) {
		callback.owner.getFragmentManager().popBackStack();
	}
}
