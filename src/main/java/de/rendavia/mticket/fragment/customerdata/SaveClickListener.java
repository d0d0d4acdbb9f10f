/*
 * Save button of the unsaved-changes dialog; it dismisses the dialog, then validates and saves, or
 * scrolls to the first invalid field.
 */
package de.rendavia.mticket.fragment.customerdata;

import android.content.DialogInterface;

class SaveClickListener implements DialogInterface.OnClickListener {
	
	final CustomerDataFragment owner;
	SaveClickListener(CustomerDataFragment o) {
		owner = o;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		owner.validateAndSave();
	}

}
