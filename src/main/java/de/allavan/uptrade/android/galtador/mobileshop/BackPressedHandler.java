/*
 * Answers back presses on a ticket library screen by starting the main activity on its timetable
 * tab.
 */
package de.allavan.uptrade.android.galtador.mobileshop;

import android.content.Context;
import android.content.Intent;

import de.allavan.uptrade.android.galtador.activity.tabs.MainTabActivity;
import de.rendavia.mticket.TickeosActivity;

/**
 * Back on the root screen of the ticket library returns to the app's start tab (the timetable) in
 * the main activity below, closing the library screens above it.
 */
final class BackPressedHandler implements TickeosActivity.OnBackPressedListener {
	/** The context the main activity is started from. */
	private final Context context;

	BackPressedHandler(final Context context) {
		this.context = context;
	}

	@Override
	public boolean onBackPressed() {
		Intent intent = MainTabActivity.createIntent("timetable", null, true);
		// NEW_TASK allows the start from a context that is not an activity; SINGLE_TOP lets a main
		// activity already on top take the intent instead of a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		this.context.startActivity(intent);
		return true;
	}
}
