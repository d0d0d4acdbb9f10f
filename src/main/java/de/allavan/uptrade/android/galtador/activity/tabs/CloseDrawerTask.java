/*
 * Runnable that closes the activity's open drawers; it is posted with a 50 ms delay after a tab is
 * chosen.
 */
package de.allavan.uptrade.android.galtador.activity.tabs;

final class CloseDrawerTask implements Runnable
{
    private MainTabActivity activity;

    CloseDrawerTask(MainTabActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.drawerLayout.closeDrawers();
    }
}
