/*
 * Tab manager bound to the main activity: on each tab change it highlights the tab in the drawer
 * and closes the drawer shortly after, and it starts intent-based tabs as activities for result.
 */
package de.allavan.uptrade.android.galtador.activity.tabs;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentManager;

import app.galtador.ui.TabManager;

import java.util.List;

final class TabPagerAdapter extends TabManager
{
    private MainTabActivity activity;

    TabPagerAdapter(MainTabActivity activity, List<MainTab> tabItems, FragmentManager supportFragmentManager)
    {
        super(tabItems, supportFragmentManager);

        this.activity = activity;
    }

    @Override
    public final void onTabChanged(MainTab tab)
    {
        activity.drawerAdapter.setSelectedTab(tab.tabId);
        activity.drawerAdapter.notifyDataSetChanged();
        // Dropping a queued close before posting leaves a single close 50 ms after the latest
        // change.
        activity.drawerLayout.removeCallbacks(activity.closeDrawerTask);
        activity.drawerLayout.postDelayed(activity.closeDrawerTask, 50);
    }

    @Override
    public final void handleIntent(Intent intent)
    {
        int requestCode = 33;
        // Zero enter and exit animations start the activity without a visible transition; before
        // Jelly Bean the default transition is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
        	Bundle animation = ActivityOptionsCompat.makeCustomAnimation(activity, 0, 0).toBundle();
        	activity.startActivityForResult(intent, requestCode, animation);
        }
        else
        {
        	activity.startActivityForResult(intent, requestCode);
        }
    }
}
