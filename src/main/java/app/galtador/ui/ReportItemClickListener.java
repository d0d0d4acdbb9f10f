/*
 * Created per bound row; passes that row's ReportItem to the given ReportClickListener, which in
 * ReportListAdapter is the adapter itself forwarding to its ItemClickCallback.
 */
package app.galtador.ui;

import android.view.View;

final class ReportItemClickListener implements View.OnClickListener {
    private ReportListAdapter.ReportViewHolder holder;
    private ReportClickListener listener;
    private ReportItem item;

    ReportItemClickListener(ReportListAdapter.ReportViewHolder holder, ReportClickListener listener, ReportItem item) {
        this.holder = holder;
        this.listener = listener;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        listener.onItemClick(item);
    }
}
