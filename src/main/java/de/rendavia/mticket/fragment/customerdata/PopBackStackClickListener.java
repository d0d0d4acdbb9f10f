/*
 * Neutral button of the dialog for a non-200 load status; it reaches the fragment through the
 * callback's owner and pops its back stack.
 */
package de.rendavia.mticket.fragment.customerdata;

import android.content.DialogInterface;

class PopBackStackClickListener implements DialogInterface.OnClickListener {

	final CustomerDataLoadCallback owner;

    PopBackStackClickListener(CustomerDataLoadCallback o) {
		owner = o;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.owner.getFragmentManager().popBackStack();
	}
}
