package de.allavan.uptrade.android.galtador.activity.tabs;

import app.galtador.ui.InfoTab;

/**
 * Represents the surrounding tab.
 */
final class SurroundingTab extends MainTab.FragmentTab {
	/**
	 * Initializes a new instance of the SurroundingTab class.
	 * 
	 * @param tabId
	 *            The tab's unique ID.
	 */
	/* package */SurroundingTab(final String tabId) {
		// Order 5 places this tab after monitor and before the intent tabs at 11.
		super(tabId, 5);
	}

	@Override
	public TabFragment createFragment() {
		return new InfoTab();
	}
}
