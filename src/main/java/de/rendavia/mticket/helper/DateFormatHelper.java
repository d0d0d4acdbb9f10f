/*
 * Builds a SimpleDateFormat fixed to the active backend's time zone.
 */
package de.rendavia.mticket.helper;

import de.rendavia.mticket.backend.BackendRegistry;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats for ticket times.
 */
public class DateFormatHelper {

    /**
     * @return a format of the pattern in the locale that writes times in the active backend's time
     * zone, the zone the server's dates are given in
     */
    public static SimpleDateFormat createDateFormat(String pattern, Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        // The zone is read once, so a format made before a backend change keeps the old zone.
        // SimpleDateFormat isn't thread-safe, and each call returns a new instance.
        format.setTimeZone(BackendRegistry.getActiveBackend().getTimeZone());
        return format;
    }
}
