/*
 * Cancelling the load-error dialog from showLoadError pops the back stack through
 * getEosFragmentManager instead of retrying the load.
 */
package de.rendavia.mticket.fragment.customerdata;

import android.content.DialogInterface;

class DismissCancelListener implements DialogInterface.OnCancelListener {
	
	final CustomerDataFragment owner;
	DismissCancelListener(CustomerDataFragment o) {
		owner = o;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		owner.getEosFragmentManager().popBackStack();
	}
}
