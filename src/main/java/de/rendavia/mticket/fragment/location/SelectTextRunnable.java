/*
 * Selects the whole search text. It is posted from onResume so that the next typed character
 * replaces the previous query.
 */
package de.rendavia.mticket.fragment.location;

import android.text.Editable;
import android.text.Selection;

class SelectTextRunnable implements Runnable {
	final LocationFragment fragment;

	SelectTextRunnable(LocationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		Editable text = fragment.searchEdit.getText();
		Selection.setSelection(text, 0, text.length());
	}
}
