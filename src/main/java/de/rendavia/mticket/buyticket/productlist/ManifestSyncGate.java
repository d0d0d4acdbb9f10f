/*
 * Answers, for polling, whether a manifest sync is running for the fragment's activity; it reports
 * false while the fragment has no activity.
 */
package de.rendavia.mticket.buyticket.productlist;

import de.rendavia.mticket.services.sync.manifest.ManifestSyncService;

class ManifestSyncGate implements PollingOwner {

    final ProductListFragment fragment;

    ManifestSyncGate(ProductListFragment fragment) {
        this.fragment = fragment;
    }

    public boolean isSyncRunning() {
        return fragment.getActivity() != null && ManifestSyncService.isRunning(fragment.getActivity());
    }
}
