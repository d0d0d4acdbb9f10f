package de.allavan.uptrade.android.galtador.activity.tabs;

import androidx.fragment.app.Fragment;

/**
 * Represents a tab whose root fragment shows a collection of buttons.
 */
public class TabPage extends TabFragment {

	public TabPage() {
		super();
	}

	@Override
	protected final Fragment createRootFragment() {
		// Returns a new TabButtonsFragment on each call, and its button list starts empty.
		TabButtonsFragment tabset = new TabButtonsFragment();
		return tabset;
	}
}
