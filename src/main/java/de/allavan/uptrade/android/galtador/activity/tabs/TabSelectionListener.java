package de.allavan.uptrade.android.galtador.activity.tabs;

/**
 * Represents the callbacks for inner-tab navigation.
 */
public interface TabSelectionListener {
	/**
	 * Internal mechanism to execute a tab switch.
	 * 
	 * @param tabId
	 *            The ID of the tab to display.
	 */
	void onTabSelected(String tabId);
}
