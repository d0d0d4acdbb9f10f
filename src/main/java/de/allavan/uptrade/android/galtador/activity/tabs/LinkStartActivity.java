/*
 * Forwards the intent that started this activity to MainTabActivity and finishes at once, so the
 * main activity handles the link or shortcut and this activity never stays on the back stack.
 */
package de.allavan.uptrade.android.galtador.activity.tabs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The entry of deep links (galtador://journeylink.example/search?...) and home-screen shortcuts:
 * it hands the intent, with its action, data and extras, to the main activity (an open one gets
 * it as a new intent) and closes.
 */
public class LinkStartActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent source = getIntent();
		Intent target = new Intent(this, MainTabActivity.class);
		target.setAction(source.getAction());
		target.setData(source.getData());
		if (source.getExtras() != null) {
			target.putExtras(source.getExtras());
		}
		// CLEAR_TOP with SINGLE_TOP reuses a running main activity and closes the screens above
		// it, instead of stacking a second copy.
		target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(target);
		finish();
	}
}
