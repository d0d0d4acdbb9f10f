/*
 * Extends the action bar drawer toggle so that, each time the drawer opens, the drawer's tab list
 * marks again the tab stored in the controller's activeTabId.
 */
package de.allavan.uptrade.android.galtador.mobileshop;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import de.allavan.uptrade.android.galtador.activity.tabs.TabListAdapter;
import de.allavan.uptrade.android.galtador.schwabenbund.R;

/**
 * The drawer toggle of the ticket library screens: opening the drawer marks the tab the drawer
 * was made for again, whatever was tapped before.
 */
final class TickeosDrawerToggle extends ActionBarDrawerToggle {
	private final NavigationDrawerController controller;
	private final DrawerLayout drawerLayout;

	TickeosDrawerToggle(final NavigationDrawerController controller, final Activity activity,
			final DrawerLayout toggleLayout, final DrawerLayout drawerLayout) {
		// The toggle listens on toggleLayout while the list is looked up in drawerLayout, so the
		// two may be different layouts; 0 and 0 are passed for the open and close description
		// resources.
		super(activity, toggleLayout, 0, 0);
		this.controller = controller;
		this.drawerLayout = drawerLayout;
	}

	@Override
	public void onDrawerOpened(final View drawerView) {
		super.onDrawerOpened(drawerView);
		ListView list = this.drawerLayout.findViewById(R.id.drawer_listview);
		// A drawer without the list view, or one whose adapter is not a TabListAdapter, is left as
		// it is.
		if (list != null) {
			ListAdapter adapter = list.getAdapter();
			if (adapter instanceof TabListAdapter) {
				NavigationDrawerController.selectTab((TabListAdapter) adapter, this.controller.activeTabId);
			}
		}
	}
}
