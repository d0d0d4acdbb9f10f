/*
 * Positive button of the load-error dialog; it calls loadCustomerData again, which shows the
 * spinner and sends a new request.
 */
package de.rendavia.mticket.fragment.customerdata;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
	
	final CustomerDataFragment owner;
	RetryClickListener(CustomerDataFragment o) {
		owner = o;
	}

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
		owner.loadCustomerData();
    }

}
