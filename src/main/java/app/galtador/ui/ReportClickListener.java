/*
 * Callback through which a list row hands its clicked ReportItem on.
 */
package app.galtador.ui;

interface ReportClickListener {
    void onItemClick(ReportItem item);
}
