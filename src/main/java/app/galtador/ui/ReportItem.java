/*
 * Wraps a report for the list together with a read flag that markRead can only set, never clear,
 * and that decides whether its title is drawn grey or black.
 */
package app.galtador.ui;

public final class ReportItem {

    private Report report;
    private int position;
    private boolean read;

    public ReportItem(Report rep, int position, boolean read) {
        report = rep;
        this.position = position;
        this.read = read;
    }

    public final Report getReport() {
        return report;
    }

    public final boolean isRead() {
        return read;
    }

    public final void markRead() {
        this.read = true;
    }
}
