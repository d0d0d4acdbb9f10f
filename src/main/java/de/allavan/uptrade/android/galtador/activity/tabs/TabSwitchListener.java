/*
 * Opens the tab with the given id through the activity's tab manager without arguments; a tab that
 * cannot be opened is logged and otherwise ignored.
 */
package de.allavan.uptrade.android.galtador.activity.tabs;

import app.galtador.ui.AppLogger;
import app.galtador.ui.NavigationException;

final class TabSwitchListener implements TabSelectionListener
{
    private MainTabActivity activity;

    TabSwitchListener(MainTabActivity activity)
    {
        this.activity = activity;
    }
    /*
     * (non-Javadoc)
     * @see de.allavan.uptrade.android.galtador.activity.tabs.TabSelectionListener#onTabSelected(java.lang.String)
     */
    @Override
    public final void onTabSelected(String tabId)
    {
        try {
            activity.tabAdapter.openTab(tabId, null);
        } catch (NavigationException e) {
            AppLogger.error(MainTabActivity.TAG, e);
        }
    }
}
