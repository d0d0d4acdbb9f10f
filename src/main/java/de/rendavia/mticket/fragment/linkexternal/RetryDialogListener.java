/*
 * Starts loading the form layout again when the retry dialog's positive button is pressed; the
 * result goes once more to EntitlementLoadCallback.
 */
package de.rendavia.mticket.fragment.linkexternal;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {

	final LinkExternalEntitlementFragment owner;

	RetryDialogListener(LinkExternalEntitlementFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.loadEntitlement();
	}
}
