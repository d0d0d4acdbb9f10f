/*
 * Negative button of the load-error dialog from showLoadError; it pops the back stack through
 * getEosFragmentManager instead of retrying.
 */
package de.rendavia.mticket.fragment.customerdata;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	
	final CustomerDataFragment owner;
	DismissClickListener(CustomerDataFragment o) {
		owner = o;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		owner.getEosFragmentManager().popBackStack();
	}
}
