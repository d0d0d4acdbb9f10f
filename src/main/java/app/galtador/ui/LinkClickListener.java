/*
 * Opens a ConnectionDetailFragment for a report link on click, with arguments marking it as coming
 * from a report and using the link label as title.
 */
package app.galtador.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.util.Locale;

final class LinkClickListener implements View.OnClickListener {
    private ReportDetailFragment fragment;
    private ReportLink link;

    LinkClickListener(ReportDetailFragment fragment, ReportLink link) {
        this.fragment = fragment;
        this.link = link;
    }

    @Override
    public final void onClick(View view) {
        ConnectionDetailFragment connectionDetailFragment = new ConnectionDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ConnectionDetailFragment.EXTRA_FROM_REPORT, true);
        // A URL whose path ends in ".pdf" is encoded and passed to the embedded Google Docs viewer
        // address.
        String path = Uri.parse(link.getUrl()).getPath();
        // Only the path is tested, lowercased with the root locale, so "/docs/Plan.PDF?v=2" counts
        // while a PDF named only in the query does not; a null path, as for an opaque URI, takes
        // the plain branch. The whole URL is encoded so it stays one query value.
        if (path != null && path.toLowerCase(Locale.ROOT).endsWith(".pdf")) {
            bundle.putString(ConnectionDetailFragment.EXTRA_URL, "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(link.getUrl()));
        } else {
            bundle.putString(ConnectionDetailFragment.EXTRA_URL, link.getUrl());
        }
        bundle.putString(ConnectionDetailFragment.EXTRA_TITLE, link.getLabel());
        connectionDetailFragment.setArguments(bundle);
        fragment.showFragment(connectionDetailFragment);
    }
}
