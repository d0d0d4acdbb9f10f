/*
 * Records a favourites button event, then pushes the favourite product list onto the activity's
 * fragment stack under the tag "FavoriteListFragment". Tracking happens before the screen is
 * shown.
 */
package de.rendavia.mticket.fragment.dashboard;

import android.view.View;

import androidx.fragment.app.Fragment;

import de.rendavia.mticket.buyticket.productlist.FavoriteListFragment;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;

class FavoriteListClickListener implements View.OnClickListener {
    final DashboardFragment fragment;

    FavoriteListClickListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        final String eventAction = fragment.getString(R.string.tickeos_tracking_dashboard_button_favourites);
        TrackingManager.getTracker().trackButtonEvent(eventAction);
        Fragment favoriteFragment = new FavoriteListFragment();
        fragment.mActivity.getEosFragmentManager().showFragment(favoriteFragment, null, 0, null, true, "FavoriteListFragment", -1);
    }
}
