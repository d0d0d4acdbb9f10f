package de.rendavia.mticket.view.ticket;

import android.content.Context;

import de.rendavia.mticket.model.ticket.CountdownTicket;

/**
 * Shows a ticking count down based on the end time.
 * 
 */
public class CountdownView extends CountView {

	/**
	 * Stays -1 until the first updateElapsed. It becomes negative once the end time has passed.
	 */
	private long remainingMillis = -1;
	private long endTimeMillis;

	public CountdownView(Context c, CountdownTicket options, long endTimeMillis) {
		super(c, options);
		this.endTimeMillis = endTimeMillis;
	}

	@Override
	protected String getFormattedText() {
		return formatTime(getCurrentText(), remainingMillis);
	}

	@Override
	protected void updateElapsed() {
		// Recomputed from the wall clock on each tick, so a changed system clock changes the
		// display immediately.
		remainingMillis = endTimeMillis - System.currentTimeMillis();
	}

	@Override
	protected long getElapsedMillis() {
		return remainingMillis;
	}

	@Override
	protected boolean isFinished() {
		// Checks the clock directly rather than remainingMillis, so it is correct even if
		// updateElapsed has not run recently.
		return endTimeMillis <= System.currentTimeMillis();
	}

	/**
	 * Instantiates this class like the three-argument constructor, but allows passing a custom BorderStrategy.
	 * This can be used to draw a border around the View.
	 *
	 * @param c                context
	 * @param options          {@link CountdownTicket}
	 * @param endTimeMillis    milliseconds when countdown will reach zero.
	 * @param borderStrategy   {@link BorderStrategy}
	 */
	public CountdownView(Context c, CountdownTicket options, long endTimeMillis, BorderStrategy borderStrategy) {
		super(c, options, borderStrategy);
		this.endTimeMillis = endTimeMillis;
	}
}
