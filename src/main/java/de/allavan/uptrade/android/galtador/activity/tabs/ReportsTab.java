package de.allavan.uptrade.android.galtador.activity.tabs;

import app.galtador.ui.ReportsTabFragment;

/**
 * Represents the reports tab.
 */
final class ReportsTab extends MainTab.FragmentTab {
	/**
	 * Initializes a new instance of the ReportsTab class.
	 * 
	 * @param tabId
	 *            The tab's unique ID.
	 */
	/* package */ReportsTab(final String tabId) {
		// Order 17 places reports after maps (13) and before settings (23).
		super(tabId, 17);
	}

	@Override
	public TabFragment createFragment() {
		return new ReportsTabFragment();
	}
}
