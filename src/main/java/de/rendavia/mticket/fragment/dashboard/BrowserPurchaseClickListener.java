/*
 * When a dashboard item is tapped, opens the active backend's purchase URL in a browser fragment
 * titled with the product headline and pushes it under the tag "BrowserPurchaseFragment".
 */
package de.rendavia.mticket.fragment.dashboard;

import android.view.View;

import androidx.fragment.app.Fragment;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.fragment.web.purchase.BrowserPurchaseFragment;

import app.galtador.ui.R;

class BrowserPurchaseClickListener implements View.OnClickListener {
    final DashboardFragment fragment;

    BrowserPurchaseClickListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String url = BackendRegistry.getActiveBackend().getPurchaseUrl(fragment.getContext());
        String title = fragment.getString(R.string.headline_product);
        Fragment browserPurchaseFragment = new BrowserPurchaseFragment(url, title);
        // Request code 7777 marks the dashboard as this fragment's target, so any result it
        // reports goes back there.
        browserPurchaseFragment.setTargetFragment(fragment, 7777);
        fragment.mActivity.getEosFragmentManager().showFragment(browserPurchaseFragment, null, 0, null, true, "BrowserPurchaseFragment", -1);
    }
}
