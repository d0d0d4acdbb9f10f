package de.allavan.uptrade.android.galtador.activity.tabs;

/**
 * Represents the settings tab.
 */
final class SettingsTab extends MainTab.FragmentTab {
	/**
	 * Initializes a new instance of the SettingsTab class.
	 * 
	 * @param tabId
	 *            The tab's unique ID.
	 */
	/* package */SettingsTab(final String tabId) {
		// Uses the external constructor, so settings gets order 23 and external set to true.
		super(tabId);
	}

	@Override
	public TabFragment createFragment() {
		return new app.galtador.ui.SettingsTab();
	}
}
