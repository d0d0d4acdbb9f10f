/*
 * Drawer toggle bound to the activity's action bar; opening and sliding go straight to the base
 * toggle, while closing also rebuilds the options menu.
 */
package de.allavan.uptrade.android.galtador.activity.tabs;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

final class DrawerToggleListener extends ActionBarDrawerToggle
{
    private MainTabActivity activity;

    DrawerToggleListener(MainTabActivity activity, Activity hostActivity, DrawerLayout drawerLayout)
    {
        super(hostActivity, drawerLayout, 0, 0);

        this.activity = activity;
    }

	@Override
	public final void onDrawerOpened(View drawerView)
	{
    	super.onDrawerOpened(drawerView);
	}

	@Override
	public final void onDrawerClosed(View view)
	{
        // Invalidating the options menu makes the activity rebuild it for the closed drawer state
        // before the base toggle handles the close.
        activity.supportInvalidateOptionsMenu();

        super.onDrawerClosed(view);
    }

	@Override
	public final void onDrawerSlide(View drawerView, float slideOffset)
	{
	    super.onDrawerSlide(drawerView, slideOffset);
	}
}
