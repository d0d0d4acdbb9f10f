package de.allavan.uptrade.android.galtador.activity.tabs;

import app.galtador.ui.ImprintTabFragment;

/**
 * Represents the imprint tab.
 */
final class ImprintTab extends MainTab.FragmentTab {
	/**
	 * Initializes a new instance of the ImprintTab class.
	 * 
	 * @param tabId
	 *            The tab's unique ID.
	 */
	/* package */ImprintTab(final String tabId) {
		// Order 27 is the highest registered value, so the imprint tab sorts last.
		super(tabId, 27);
	}

	@Override
	public TabFragment createFragment() {
		return new ImprintTabFragment();
	}
}
