package de.allavan.uptrade.android.galtador.activity.tabs;

import app.galtador.ui.MonitorTabFragment;

/**
 * Represents the monitor tab.
 */
final class MonitorTab extends MainTab.FragmentTab {
	/**
	 * Initializes a new instance of the MonitorTab class.
	 * 
	 * @param tabId
	 *            The tab's unique ID.
	 */
	/* package */MonitorTab(final String tabId) {
		// Order 3 places the monitor tab directly after timetable.
		super(tabId, 3);
	}

	@Override
	public TabFragment createFragment() {
		return new MonitorTabFragment();
	}
}
