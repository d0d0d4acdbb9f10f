/*
 * Handles the load-error dialog being cancelled by Back or by an outside touch, popping the
 * owner's back stack just as the cancel button does.
 */
package de.rendavia.mticket.fragment.linkexternal;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {

	final LinkExternalEntitlementFragment owner;

	CancelListener(LinkExternalEntitlementFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.getEosFragmentManager().popBackStack();
	}
}
