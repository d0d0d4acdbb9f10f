/*
 * A TextView base class that redraws a time text on a Handler-driven tick. Subclasses supply the
 * elapsed or remaining millis, the finished state and the formatted text. getCurrentText picks a
 * template from threshold-keyed schemata, and formatTime fills in its placeholders. Ticking starts
 * on attach if the window has focus, follows focus changes and stops on detach. CountViewTicker
 * reads the package-private handler, ticker, blinkEnabled and hidden fields. An optional
 * BorderStrategy receives the size in onSizeChanged and draws after the text.
 */
package de.rendavia.mticket.view.ticket;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;

import androidx.appcompat.widget.AppCompatTextView;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.ticket.TicketTimingInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Shows a ticking count based on a time limit and the start time.
 * 
 */
public abstract class CountView extends AppCompatTextView {
	private Map<String, String> textSchemata;
	/**
	 * Schemata keys parsed to seconds and sorted ascending; keys that do not parse are logged and
	 * left out. It stays null when the schemata map is null, which makes getCurrentText return
	 * defaultText.
	 */
	private List<Long> thresholds;
	private String defaultText;

	/**
	 * Non-null only while ticking: setTicking uses it as the on/off flag, and the ticker stops
	 * reposting once it is null.
	 */
	Handler handler;
	boolean blinkEnabled = false;
	boolean hidden = false;
	private BorderStrategy borderStrategy = null;

	Runnable ticker;

	public CountView(Context c, TicketTimingInfo options) {
		super(c);

		this.defaultText = options.getDefaultText();
		this.textSchemata = options.getTextSchemata();
		// Must run after textSchemata is assigned, since it reads that map.
		this.orderSchemataKeys();

		this.ticker = new CountViewTicker(this);
	}

	/**
	 * Instantiates this class like the two-argument constructor, but allows passing a custom BorderStrategy.
	 * This can be used to draw a border around the View.
	 *
	 * @param c                context
	 * @param options          {@link de.rendavia.mticket.model.ticket.TicketTimingInfo}
	 * @param borderStrategy   {@link BorderStrategy}
	 */
	public CountView(Context c, TicketTimingInfo options, BorderStrategy borderStrategy) {
		this(c, options);
		this.borderStrategy = borderStrategy;
	}

	@Override
	protected void onAttachedToWindow() {
		// Sets the text right away, so the view is not blank during the first second before the
		// ticker's first post.
		updateElapsed();
		setText(getFormattedText());
		super.onAttachedToWindow();
		if (hasWindowFocus())
			setTicking(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the pending tick here means no update runs after the view has left the window.
		setTicking(false);
		System.gc();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		// Cancels the scroll offset so the border stays on the visible bounds and does not scroll
		// with the text.
		canvas.translate(this.getScrollX(), this.getScrollY());

		if (this.borderStrategy != null)
			this.borderStrategy.drawBorder(canvas);
	}

	@Override
	protected void onSizeChanged(final int width, final int height,
	                             final int oldWidth, final int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);

		if (this.borderStrategy != null)
			this.borderStrategy.setDimensions(width, height);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		setTicking(hasWindowFocus);
	}

	protected abstract boolean isFinished();

	protected abstract void updateElapsed();

	protected abstract String getFormattedText();

	protected abstract long getElapsedMillis();

	protected String getCurrentText() {
		String currentSchemata;

		// Integer division to whole seconds, e.g. 59999 ms gives 59.
		long currentElapsed = getElapsedMillis() / 1000;
		if (thresholds == null)
			return defaultText;

		// choose proper schemata based on elapsed time between start and end
		for (Long elapsedThreshold : thresholds) {
			if (currentElapsed >= elapsedThreshold) {
				continue;
			}
			currentSchemata = textSchemata.get(String.valueOf(elapsedThreshold));
			return currentSchemata;
		}

		return defaultText;
	}

	/**
	 * Starts or stops the TextView ticking. Stop it when your Activity is in background
	 * to save resources.
	 *
	 * @param ticking true to start ticking, false to stop
	 */
	public void setTicking(boolean ticking) {
		// Stopping removes the queued tick and clears the handler. Starting does nothing when a
		// handler already exists, so repeated true calls do not stack tickers.
		if (!ticking) {
			if (handler != null)
				handler.removeCallbacks(ticker);
			handler = null;
		} else if (handler == null) {
			// The no-argument Handler binds to the calling thread's Looper, so call this on the UI
			// thread; the first tick comes after one second.
			handler = new Handler();
			handler.postDelayed(ticker, 1000);
		}
	}

	public void setBlinking(boolean blink) {
		blinkEnabled = blink;
	}

	private void orderSchemataKeys() {
		if (textSchemata == null)
			return;

		thresholds = new ArrayList<Long>(textSchemata.size());
		for (String key : textSchemata.keySet()) {
			try {
				thresholds.add(Long.valueOf(key));
			} catch (NumberFormatException nfe) {
				LogCat.e("CountView", nfe.getClass().getSimpleName()
						+ " in orderSchemataKeys: " + nfe.getMessage());
			}
		}

		Collections.sort(thresholds);
	}

	/**
	 * Placeholders are filled from the largest unit to the smallest, and each unit's share is
	 * subtracted so the next unit gets only the remainder; a unit left out of the format rolls
	 * into the next one present. Example: 90061000 ms with "%HH%:%mm%:%ss%" has no day field, so
	 * it gives 25 hours and the result "25:01:01".
	 */
	protected String formatTime(String format, Long timeElapsed) {
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTimeInMillis(timeElapsed); // Hier wird die Zeit gesetzt

		Long days = null;
		Long hours = null;
		Long minutes = null;
		Long seconds = null;

		//Tage
		if(format.contains("%d%") || format.contains("%dd%")) {
			days = TimeUnit.MILLISECONDS.toDays(timeElapsed);
			timeElapsed = timeElapsed - (days * 1000L * 60L * 60L  * 24L);
			if(format.contains("%d%")) {
				format = format.replace("%d%", String.valueOf(days));
			} else {
				String daysValue = String.valueOf(days);
				daysValue = days <= 9L ? "0"+daysValue : daysValue;
				format = format.replace("%dd%", daysValue);
			}
		}
		//Stunden
        if(format.contains("%H%") || format.contains("%HH%")) {
            hours = TimeUnit.MILLISECONDS.toHours(timeElapsed);
            timeElapsed = timeElapsed - (hours * 1000L * 60L * 60L);
			if(format.contains("%H%")) {
				format = format.replace("%H%", String.valueOf(hours));
			} else {
				String hoursValue = String.valueOf(hours);
				hoursValue = hours <= 9L ? "0"+hoursValue : hoursValue;
				format = format.replace("%HH%", hoursValue);
			}
        }
		//Minuten
        if(format.contains("%m%") || format.contains("%mm%")) {
            minutes = TimeUnit.MILLISECONDS.toMinutes(timeElapsed);
            timeElapsed = timeElapsed - (minutes * 1000L * 60L);
			if(format.contains("%m%")) {
				format = format.replace("%m%", String.valueOf(minutes));
			} else {
				String minutesValue = String.valueOf(minutes);
				minutesValue = minutes <= 9L ? "0"+minutesValue : minutesValue;
				format = format.replace("%mm%", minutesValue);
			}
        }
		//Sekunden
        if(format.contains("%s%") || format.contains("%ss%")) {
            // Seconds is the last unit, so any leftover milliseconds are dropped by truncation.
            seconds = TimeUnit.MILLISECONDS.toSeconds(timeElapsed);
			if(format.contains("%s%")) {
				format = format.replace("%s%", String.valueOf(seconds));
			} else {
				String secondsValue = String.valueOf(seconds);
				secondsValue = seconds <= 9L ? "0"+secondsValue : secondsValue;
				format = format.replace("%ss%", secondsValue);
			}
        }

		return format;
	}
}
