package de.allavan.uptrade.android.galtador.activity.tabs;

import app.galtador.ui.RoutePlanTab;

/**
 * Represents the timetable tab.
 */
final class TimetableTab extends MainTab.FragmentTab {
	/**
	 * Initializes a new instance of the TimetableTab class.
	 * 
	 * @param tabId
	 *            The tab's unique ID.
	 */
	/* package */TimetableTab(final String tabId) {
		// Order 2 is the lowest registered value, so timetable sorts first.
		super(tabId, 2);
	}

	@Override
	public TabFragment createFragment() {
		return new RoutePlanTab();
	}

	@Override
	public boolean accepts(final String id) {
		// Also accepts any ID the route plan tab can handle, not only "timetable".
		return RoutePlanTab.canHandle(id);
	}
}
