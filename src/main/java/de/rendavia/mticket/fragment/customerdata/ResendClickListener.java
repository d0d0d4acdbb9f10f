package de.rendavia.mticket.fragment.customerdata;

import android.content.DialogInterface;

import de.rendavia.mticket.model.customer.CustomerUpdate;

/**
 * Only button of the save error dialog. Despite the save error, it ends the flow with the username
 * and password carried by the same response.
 */
class ResendClickListener implements DialogInterface.OnClickListener {
	
	final CustomerDataFragment owner;
	final CustomerUpdate result;
	ResendClickListener(CustomerDataFragment o, CustomerUpdate r) {
		owner = o;
		result = r;
	}

    /**
     * Method which defines what happens if the user clicks on the neutral set button.
     * @param dialog Alert dialog for the customer data.
     * @param which The clicked button.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    	CustomerDataFragment.finishWithCredentials(owner, result.getUsername(), result.getPassword());
    }

}
