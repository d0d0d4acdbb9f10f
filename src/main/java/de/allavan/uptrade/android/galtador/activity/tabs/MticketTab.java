package de.allavan.uptrade.android.galtador.activity.tabs;

import android.content.Intent;
import android.os.Bundle;

import de.allavan.uptrade.android.galtador.mobileshop.TickeosHelper;

/**
 * Represents the main tickets tab.
 */
final class MticketTab extends MainTab.IntentTab {
	/**
	 * Initializes a new instance of the MticketTab class.
	 * 
	 * @param tabId
	 *            The tab's unique ID.
	 */
	/* package */MticketTab(final String tabId) {
		// Intent tabs get the fixed order 11, so this tab sorts between surrounding (5) and maps
		// (13).
		super(tabId);
	}

	@Override
	public Intent createIntent(final Bundle args) {
		// args may be null; they go unchanged into the dashboard intent builder.
		return TickeosHelper.createDashboardIntent(args);
	}
}
