/*
 * Keeps a list of DepartureAlarm records and mirrors it as a JSON array in private preferences
 * after each change. Each record is paired with an AlarmManager broadcast keyed by the record's
 * id. schedule adds a record and sets its alarm, cancel removes both, and fire, called from
 * DepartureAlarm.onReceive, removes the record and posts the notification. All public methods
 * synchronize on the single instance. initialize should run at startup to create the channel and
 * prune old reminders, because getInstance alone only loads the stored list.
 */
package de.allavan.uptrade.android.galtador.notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import app.galtador.ui.AppSession;
import app.galtador.ui.AppSettings;
import app.galtador.ui.DepartureEntry;
import app.galtador.ui.ReportSegment;
import app.galtador.ui.TimeProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Schedules departure reminders: a reminder is due the reminder interval (setting) before the
 * departure; the alarm manager then wakes {@link DepartureAlarm}, and a notification is shown.
 * The reminders that are set are kept in preferences, so they outlive the process.
 */
public final class NotificationScheduler {

	/**
	 * The same channel id is used to create the channel and to post each notification; on Android
	 * 8 and later a notification needs a channel that exists.
	 */
	private static final String CHANNEL_ID = "departures";
	private static final String KEY_ALARMS = "alarms";
	private static final String KEY_NEXT_ID = "next_id";

	/**
	 * The single instance, created by initialize or lazily by getInstance; initialize replaces any
	 * earlier one.
	 */
	private static NotificationScheduler instance;

	private final Context context;
	private final SharedPreferences preferences;
	/**
	 * In-memory copy of the stored reminders; every change is followed by write so that
	 * preferences stay in step.
	 */
	private final List<DepartureAlarm> alarms = new ArrayList<DepartureAlarm>();
	private PendingIntent contentIntent;

	private NotificationScheduler(final Context context) {
		// The application context is kept so that the long-lived singleton does not hold on to an
		// activity.
		this.context = context.getApplicationContext();
		this.preferences = this.context.getSharedPreferences(AppSession.getPreferencesPrefix() + ".Alarms",
				Context.MODE_PRIVATE);
		// The list is loaded from preferences here, so every instance starts with the reminders
		// stored before.
		read();
	}

	/**
	 * Creates the scheduler: sets up the notification channel and drops reminders whose departure
	 * has passed.
	 */
	public static synchronized void initialize(final Context context) {
		instance = new NotificationScheduler(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.notification_channel_departures), NotificationManager.IMPORTANCE_HIGH);
			context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
		}
		// Pruning goes through cancel, so each past reminder's alarm is cancelled too and the list
		// is rewritten.
		instance.dropPast();
	}

	public static synchronized NotificationScheduler getInstance(final Context context) {
		if (instance == null) {
			instance = new NotificationScheduler(context);
		}
		return instance;
	}

	/**
	 * The intent a tap on a reminder opens; without one, the app's launch intent.
	 */
	public synchronized void setContentIntent(final PendingIntent intent) {
		this.contentIntent = intent;
	}

	public synchronized List<DepartureAlarm> getActiveAlarms() {
		// Returns a copy, so callers can iterate while reminders are added or removed.
		return new ArrayList<DepartureAlarm>(this.alarms);
	}

	/**
	 * @return the reminder set for the departure, or null
	 */
	public synchronized DepartureAlarm findAlarm(final DepartureEntry departure) {
		String key = keyOf(departure);
		for (DepartureAlarm alarm : this.alarms) {
			// Matching is by key, not id, so a departure looked up again later still finds its
			// reminder as long as line, destination and planned time are unchanged.
			if (alarm.key.equals(key)) {
				return alarm;
			}
		}
		return null;
	}

	/**
	 * Sets a reminder for the departure (replacing one set before).
	 */
	public synchronized DepartureAlarm schedule(final DepartureEntry departure) {
		DepartureAlarm old = findAlarm(departure);
		if (old != null) {
			// Cancelling first removes the old alarm and record, so a departure keeps at most one
			// reminder.
			cancel(old);
		}
		long departureTime = departure.getState().getDepartureTime().getMillis();
		// The interval setting counts minutes: with 10 and a departure at 14:05:00, notifyTime is
		// 600000 ms earlier, at 13:55:00.
		long notifyTime = departureTime - AppSettings.getInstance().getArrivalInterval() * 60 * 1000L;
		// Ids start at 1, and the next one is stored at once, so ids are not reused across
		// restarts.
		int id = this.preferences.getInt(KEY_NEXT_ID, 1);
		this.preferences.edit().putInt(KEY_NEXT_ID, id + 1).apply();
		DepartureAlarm alarm = new DepartureAlarm(id, keyOf(departure), lineOf(departure),
				destinationOf(departure), departureTime, notifyTime);
		this.alarms.add(alarm);
		write();

		// The times are the content server's; the alarm manager counts in device time.
		long deviceTime = System.currentTimeMillis() + (notifyTime - TimeProvider.getInstance().currentTimeMillis());
		AlarmManager manager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		// set, unlike setExact, lets the system defer the alarm on newer Android versions;
		// RTC_WAKEUP wakes the device when the alarm is due.
		manager.set(AlarmManager.RTC_WAKEUP, deviceTime, createAlarmIntent(id));
		return alarm;
	}

	public synchronized void cancel(final DepartureAlarm alarm) {
		AlarmManager manager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		// A PendingIntent built from the same id and intent matches the one that was scheduled,
		// which is what cancel needs to find it.
		manager.cancel(createAlarmIntent(alarm.id));
		// find returns null for an unknown id; remove(null) then changes nothing, but the list is
		// still written.
		this.alarms.remove(find(alarm.id));
		write();
	}

	/**
	 * Shows the reminder with the id and forgets it.
	 */
	synchronized void fire(final int id) {
		DepartureAlarm alarm = find(id);
		// An unknown id, such as that of a reminder already cancelled, shows nothing.
		if (alarm == null) {
			return;
		}
		// The record is removed and stored before the notification is built, so a later fire with
		// the same id finds nothing and the reminder is shown at most once.
		this.alarms.remove(alarm);
		write();

		PendingIntent intent = this.contentIntent;
		if (intent == null) {
			// As a fallback the package's launch intent is wrapped with request code 0; if the
			// package has no launch intent, the notification gets no tap action.
			Intent launch = this.context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName());
			if (launch != null) {
				intent = PendingIntent.getActivity(this.context, 0, launch, PendingIntent.FLAG_IMMUTABLE);
			}
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_notification_active)
				.setContentTitle(this.context.getString(R.string.notification_departure_title, alarm.line, alarm.destination))
				.setContentText(alarm.getText(this.context))
				.setAutoCancel(true)
				.setContentIntent(intent);
		try {
			// The reminder id doubles as the notification id, so reminders do not replace each
			// other's notifications.
			NotificationManagerCompat.from(this.context).notify(id, builder.build());
		} catch (SecurityException e) {
			// Notifications are not allowed: the reminder is dropped.
		}
	}

	private DepartureAlarm find(final int id) {
		for (DepartureAlarm alarm : this.alarms) {
			if (alarm.id == id) {
				return alarm;
			}
		}
		return null;
	}

	private void dropPast() {
		long now = TimeProvider.getInstance().currentTimeMillis();
		// Iterates a copy, because cancel removes from the live list and would break an iteration
		// over it.
		for (DepartureAlarm alarm : getActiveAlarms()) {
			// The check uses the departure time, not the reminder time, so a reminder whose notify
			// time has passed but whose departure is still ahead is kept.
			if (alarm.departureTime < now) {
				cancel(alarm);
			}
		}
	}

	private PendingIntent createAlarmIntent(final int id) {
		Intent intent = new Intent(this.context, DepartureAlarm.class).putExtra(DepartureAlarm.EXTRA_ID, id);
		// The id is the request code: PendingIntents that differ only in extras count as the same,
		// so the request code keeps each reminder's alarm separate, and UPDATE_CURRENT refreshes
		// the extra on a match.
		return PendingIntent.getBroadcast(this.context, id, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static String lineOf(final DepartureEntry departure) {
		return String.valueOf(departure.getSegment().getStop().getName());
	}

	private static String destinationOf(final DepartureEntry departure) {
		return String.valueOf(((ReportSegment) departure.getSegment()).getStop().getRoute().getDestination());
	}

	/**
	 * A departure is known by its line, destination and planned time.
	 */
	private static String keyOf(final DepartureEntry departure) {
		// For example, line U1, destination Hauptbahnhof and planned time 3600000 ms give
		// "U1|Hauptbahnhof|3600000".
		return lineOf(departure) + "|" + destinationOf(departure) + "|"
				+ departure.getState().getDepartureTime().getMillis();
	}

	private void read() {
		this.alarms.clear();
		String json = this.preferences.getString(KEY_ALARMS, null);
		if (json == null) {
			return;
		}
		// Each stored object must hold all six members, as write produces them.
		for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
			JsonObject o = element.getAsJsonObject();
			this.alarms.add(new DepartureAlarm(o.get("id").getAsInt(), o.get("key").getAsString(),
					o.get("line").getAsString(), o.get("destination").getAsString(),
					o.get("departureTime").getAsLong(), o.get("notifyTime").getAsLong()));
		}
	}

	private void write() {
		JsonArray array = new JsonArray();
		for (DepartureAlarm alarm : this.alarms) {
			JsonObject o = new JsonObject();
			o.addProperty("id", alarm.id);
			o.addProperty("key", alarm.key);
			o.addProperty("line", alarm.line);
			o.addProperty("destination", alarm.destination);
			o.addProperty("departureTime", alarm.departureTime);
			o.addProperty("notifyTime", alarm.notifyTime);
			array.add(o);
		}
		// apply writes in the background; the in-memory list is already current for later calls.
		this.preferences.edit().putString(KEY_ALARMS, array.toString()).apply();
	}
}
