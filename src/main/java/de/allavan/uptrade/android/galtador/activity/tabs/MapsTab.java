package de.allavan.uptrade.android.galtador.activity.tabs;

import app.galtador.ui.MapsTabFragment;

/**
 * Represents the maps tab.
 */
final class MapsTab extends MainTab.FragmentTab {
	/**
	 * Initializes a new instance of the MapsTab class.
	 * 
	 * @param tabId
	 *            The tab's unique ID.
	 */
	/* package */MapsTab(final String tabId) {
		// Order 13 places maps after the mticket tab (11).
		super(tabId, 13);
	}

	@Override
	public TabFragment createFragment() {
		return new MapsTabFragment();
	}
}
