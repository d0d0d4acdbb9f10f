package de.allavan.uptrade.android.galtador.activity.tabs;

import app.galtador.ui.TabNavigator;

/** Provides the tab navigator configuration. */
public interface TabConfigProvider {
	/**
	 * Returns the tab navigator configuration. It takes no arguments, so there is one
	 * configuration per provider.
	 */
	TabNavigator getConfig();
}
