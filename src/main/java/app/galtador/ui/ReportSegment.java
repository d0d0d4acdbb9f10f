/*
 * Wraps the line a departure runs on; getStop builds a new empty ReportStop on every call when
 * none was set.
 */
package app.galtador.ui;

/**
 * The part of the network a departure runs on: its line with the line's route. Read from the
 * content server's JSON: {"stop": {line}}.
 */
public class ReportSegment {

    private ReportStop stop;

    public ReportSegment() {
    }

    /**
     * Never null: a segment without a line has an empty one.
     */
    public final ReportStop getStop() {
        return (this.stop != null) ? this.stop : new ReportStop();
    }
}
