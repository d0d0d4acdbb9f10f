/*
 * Models one departure and derives what the monitor shows from a few raw fields: the expected time
 * from planned time plus delay, and empty values where text or a line is missing. Each getter
 * builds a new small value object, so callers never get null and changing a result does not touch
 * the departure.
 */
package app.galtador.ui;

import java.text.DateFormat;
import java.util.Date;

/**
 * A departure at a stop: its planned time, its delay in minutes when real-time data is known, a
 * remark, its title and subtitle, and its line. Read from the content server's JSON:
 * {"planned": millis, "delay": minutes or absent, "remark": "...", "title": "...",
 * "subtitle": "...", "line": {line}, "lat": ..., "lon": ...} (lat/lon in degrees, absent when the
 * stop has no coordinates).
 */
public class Departure {

    private long planned;

    /**
     * An Integer, so that a missing delay (null) can be told apart from a known delay of 0;
     * isRealtime relies on that.
     */
    private Integer delay;

    private String remark;

    private String title;

    private String subtitle;

    private ReportStop line;

    /**
     * Both coordinates are boxed for the same reason; getStop counts the stop as placed only when
     * both are present.
     */
    private Double lat;

    private Double lon;

    public Departure() {
    }

    /**
     * The planned departure time.
     */
    public final Time getDepartureTime() {
        return new Time(this.planned);
    }

    /**
     * The expected departure time: the planned time plus the delay.
     */
    public final Time getTime() {
        // Example: planned at 36000000 ms with a delay of 3 minutes gives 36000000 + 3 × 60000 =
        // 36180000 ms; without real-time data the delay counts as 0 and the planned time comes
        // back.
        return new Time(this.planned + getDelay() * 60 * 1000L);
    }

    /**
     * @return whether real-time data is known for the departure
     */
    public final boolean isRealtime() {
        return this.delay != null;
    }

    /**
     * The delay in minutes; 0 without real-time data.
     */
    public final long getDelay() {
        return (this.delay != null) ? this.delay : 0;
    }

    public final Remark getRemark() {
        return new Remark(this.remark);
    }

    public final Details getDetails() {
        return new Details(this.title, this.subtitle);
    }

    /**
     * Never null: a departure without a line has an empty one.
     */
    public final ReportStop getLine() {
        // When no line is set, each call returns a fresh empty ReportStop, so changes made to it
        // are not kept.
        return (this.line != null) ? this.line : new ReportStop();
    }

    /**
     * The departure's stop as the time column shows it.
     */
    public final Stop getStop() {
        return new Stop(this.planned, this.lat != null && this.lon != null);
    }

    /**
     * A point in time.
     */
    public static final class Time {
        private final long millis;

        Time(long millis) {
            this.millis = millis;
        }

        public long getMillis() {
            return this.millis;
        }
    }

    /**
     * The remark of a departure; its text is "" when there is none.
     */
    public static final class Remark {
        private final String text;

        Remark(String text) {
            this.text = text;
        }

        public String getText() {
            return (this.text != null) ? this.text : "";
        }
    }

    /**
     * Title and subtitle of a departure; "" when not given.
     */
    public static final class Details {
        private final String title;
        private final String subtitle;

        Details(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }

        public String getTitle() {
            return (this.title != null) ? this.title : "";
        }

        public String getSubtitle() {
            return (this.subtitle != null) ? this.subtitle : "";
        }
    }

    /**
     * The stop of a departure as the time column shows it: named by the planned time (e.g.
     * "10:05", in the device's time format), and placed when its coordinates are known.
     */
    public static final class Stop {
        private final long planned;
        private final boolean placed;

        Stop(long planned, boolean placed) {
            this.planned = planned;
            this.placed = placed;
        }

        public String getName() {
            // Uses java.text.DateFormat in the default locale's short style and formats the
            // planned time, not the expected one.
            return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(this.planned));
        }

        public boolean hasCoordinates() {
            return this.placed;
        }
    }
}
