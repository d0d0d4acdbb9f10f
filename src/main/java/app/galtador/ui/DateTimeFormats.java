package app.galtador.ui;

import android.text.format.DateFormat;

import de.allavan.uptrade.android.core.EosApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers.
 */
public final class DateTimeFormats {

  /**
   * Positive when start is after end: 10:00:30 minus 10:00:00 gives 30. Division truncates toward
   * zero, so -1500 ms gives -1.
   */
  public static long secondsBetween(Date start, Date end) {
    return (start.getTime() - end.getTime()) / 1000;
  }

  /**
   * Shared instance. SimpleDateFormat keeps state while formatting, so use it from one thread at a
   * time.
   */
  private static SimpleDateFormat timeFormat;

  /**
   * Returns a cached time format matching the device's 12/24 hour setting at first use.
   */
  public static SimpleDateFormat getTimeFormat() {
    if (timeFormat == null) {
      if (DateFormat.is24HourFormat(EosApplication.getInstance())) {
        timeFormat = new SimpleDateFormat("H:mm", Locale.US);
      } else {
        // Locale.US makes "a" print AM/PM.
        timeFormat = new SimpleDateFormat("h:mm a", Locale.US);
      }
    }
    return timeFormat;
  }
}
