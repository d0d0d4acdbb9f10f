/*
 * A Runnable that the CountView's handler keeps reposting: it refreshes the text once per second,
 * or with blinking on it alternates between hiding and refreshing every half second, until the
 * view reports that it is finished.
 */
package de.rendavia.mticket.view.ticket;

import android.view.View;

class CountViewTicker implements Runnable {

	final CountView view;

	CountViewTicker(CountView view) {
		this.view = view;
	}

	@Override
	public void run() {
		if (view.handler == null) {
			return;
		}

		if (!view.isFinished()) {
			int postDelay = 1000;
			if (view.blinkEnabled) {
				postDelay /= 2;
			}
			if(view.blinkEnabled && !view.hidden) {
				view.hidden = true;
				view.setVisibility(View.INVISIBLE);

			} else {
				view.hidden = false;
				view.setVisibility(View.VISIBLE);
				view.updateElapsed();
				view.setText(view.getFormattedText());
			}
			view.handler.postDelayed(this.view.ticker, postDelay);
		}
	}

}
