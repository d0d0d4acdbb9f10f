/*
 * Serves both as the reminder record that NotificationScheduler creates, stores and reads back,
 * and as the receiver its alarms target. The fields are package-private so the scheduler reads and
 * writes them directly. The receiver instance the system creates stays empty and only forwards the
 * id taken from the intent.
 */
package de.allavan.uptrade.android.galtador.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * A departure reminder: which departure (line, destination, time), and when to remind. As a
 * receiver (registered in the manifest) it gets the alarm when the reminder is due and has the
 * scheduler show it.
 */
public class DepartureAlarm extends BroadcastReceiver {

	/**
	 * Prefixing the extra with the class name keeps the reminder id apart from other extras.
	 */
	static final String EXTRA_ID = DepartureAlarm.class.getName() + ".ID";

	int id;
	String key;
	String line;
	String destination;
	long departureTime;
	/**
	 * Both times are epoch milliseconds; notifyTime is the moment the reminder is due, which the
	 * scheduler sets before departureTime.
	 */
	long notifyTime;

	/** Used by the system to deliver alarms. */
	public DepartureAlarm() {
	}

	DepartureAlarm(final int id, final String key, final String line, final String destination,
			final long departureTime, final long notifyTime) {
		this.id = id;
		this.key = key;
		this.line = line;
		this.destination = destination;
		this.departureTime = departureTime;
		this.notifyTime = notifyTime;
	}

	public final String getLine() {
		return this.line;
	}

	public final String getDestination() {
		return this.destination;
	}

	/**
	 * The planned departure, in content-server time.
	 */
	public final long getDepartureTime() {
		return this.departureTime;
	}

	/**
	 * The departure as one line: time, line and destination, e.g. "14:05 U1 Hauptbahnhof".
	 */
	public final CharSequence getText(final Context context) {
		// The time follows the device's 12- or 24-hour setting.
		return DateFormat.getTimeFormat(context).format(new Date(this.departureTime)) + " " + this.line + " "
				+ this.destination;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// A missing extra gives -1, and the scheduler hands out ids from 1 upward, so -1 matches
		// no reminder and nothing is shown.
		NotificationScheduler.getInstance(context).fire(intent.getIntExtra(EXTRA_ID, -1));
	}
}
