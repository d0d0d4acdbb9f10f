/*
 * Turns a slider date into text with the weekday, date and year, in the device's locale form. The
 * time is added only when the hour or minute is not zero.
 */
package de.rendavia.mticket.view.dateslider;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Writes a slider date for reading: weekday and date in the device's form, with the time when it
 * is not midnight.
 */
public class DateSliderFormatter {

    private final Context context;

    public DateSliderFormatter(final Context context) {
        this.context = context;
    }

    public String format(final Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
        // For example 06:00 adds the time and 00:00 leaves it out; seconds play no part.
        if (calendar.get(Calendar.HOUR_OF_DAY) != 0 || calendar.get(Calendar.MINUTE) != 0) {
            flags |= DateUtils.FORMAT_SHOW_TIME;
        }
        return DateUtils.formatDateTime(context, date.getTime(), flags);
    }
}
