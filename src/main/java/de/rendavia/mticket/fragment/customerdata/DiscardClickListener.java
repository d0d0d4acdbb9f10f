/*
 * Negative button of the unsaved-changes dialog shown by onBackPressed; it pops the back stack
 * without saving the edits.
 */
package de.rendavia.mticket.fragment.customerdata;

import android.content.DialogInterface;

class DiscardClickListener implements DialogInterface.OnClickListener {
	
	final CustomerDataFragment owner;
	DiscardClickListener(CustomerDataFragment o) {
		owner = o;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		owner.getFragmentManager().popBackStack();
	}
}
