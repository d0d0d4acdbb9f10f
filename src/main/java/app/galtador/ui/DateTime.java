/*
 * Wraps a millisecond time and formats it with the application context, so the user's date order
 * and 12/24-hour setting apply.
 */
package app.galtador.ui;

import android.text.format.DateFormat;

import de.allavan.uptrade.android.core.EosApplication;

import java.util.Date;

/**
 * A point in time (milliseconds since 1970) formatted in the device's date and time style.
 */
public final class DateTime {

    private long value;

    /**
     * The current time of the content server.
     */
    public DateTime() {
        // Takes the time from TimeProvider rather than System.currentTimeMillis, so it follows
        // that source's clock.
        this(TimeProvider.getInstance().currentTimeMillis());
    }

    public DateTime(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public String formatDate() {
        return DateFormat.getDateFormat(EosApplication.getInstance()).format(new Date(value));
    }

    public String formatTime() {
        return DateFormat.getTimeFormat(EosApplication.getInstance()).format(new Date(value));
    }
}
