/*
 * Groups one monitor row; its getters return empty objects for missing parts, so callers can chain
 * calls without null checks.
 */
package app.galtador.ui;

/**
 * One row of the departure monitor: the departure's times and remark, the line it runs on, and
 * whether it is cancelled. Read from the content server's JSON:
 * {"state": {departure}, "segment": {"stop": {line}}, "cancelled": false}.
 */
public class DepartureEntry {

    private Departure state;

    private ReportSegment segment;

    private boolean cancelled;

    public DepartureEntry() {
    }

    public final Departure getState() {
        // A new Departure is made on each call when state is absent, so nothing set on it is kept.
        return (this.state != null) ? this.state : new Departure();
    }

    public final ReportSegment getSegment() {
        return (this.segment != null) ? this.segment : new ReportSegment();
    }

    public final boolean isCancelled() {
        return this.cancelled;
    }
}
