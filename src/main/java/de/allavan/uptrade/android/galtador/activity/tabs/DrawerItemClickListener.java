/*
 * Handles a tap on a drawer row: it opens the tapped tab through the activity's tab selection
 * listener and schedules the drawer to close.
 */
package de.allavan.uptrade.android.galtador.activity.tabs;

import android.view.View;
import android.widget.AdapterView;

final class DrawerItemClickListener implements AdapterView.OnItemClickListener
{
    private MainTabActivity activity;

    DrawerItemClickListener(MainTabActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public final void onItemClick(AdapterView<?> adapter, View v, int position, long id)
    {
        MainTab tab = (MainTab) activity.drawerList.getItemAtPosition(position);
        // Removing any queued close first means rapid taps leave only one pending close.
        activity.drawerLayout.removeCallbacks(activity.closeDrawerTask);
        activity.drawerLayout.postDelayed(activity.closeDrawerTask, 50);
        tab.open(activity.tabClickListener);
    }
}
