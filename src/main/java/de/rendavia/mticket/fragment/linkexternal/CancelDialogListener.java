/*
 * Closes the entitlement form when the negative button of its load-error dialog is pressed, by
 * popping the owning fragment's back stack.
 */
package de.rendavia.mticket.fragment.linkexternal;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

	final LinkExternalEntitlementFragment owner;

	CancelDialogListener(LinkExternalEntitlementFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.getEosFragmentManager().popBackStack();
	}
}
