/*
 * Lets the host app supply the drawer of the library's screens: the drawer's content view and the
 * toggle that ties the action bar to it. Both methods receive the same DrawerLayout.
 */
package de.rendavia.mticket;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Lets the host app put its navigation drawer into the library's screens.
 */
public interface TickeosLibraryNavigationDrawerHandler {

    /**
     * @return the drawer content, not yet attached to viewGroup
     */
    View getNavigationDrawerLayout(Context context, ViewGroup viewGroup, DrawerLayout drawerLayout);

    /**
     * Receives the host activity so the toggle can be bound to that activity's action bar.
     */
    ActionBarDrawerToggle getActionBarDrawerToggle(Activity hostActivity, DrawerLayout drawerLayout);
}
