/*
 * Contract between fragments and their container: a fragment registers a back handler and clears
 * it again, reports title changes together with the navigator they came from, and adds fragments
 * through addFragment.
 */
package app.galtador.ui;

import androidx.fragment.app.Fragment;

/**
 * Holds fragments: the main activity holds the tabs, a tab holds its stack of fragments. Titles
 * and back presses travel up to the container.
 */
public interface TabContainer {

    /**
     * Handles a back press; the source tells where it came from (1 = the back key, 2 = the tab
     * was selected again).
     */
    interface BackHandler {
        boolean handleBack(int source);
    }

    void setBackHandler(BackHandler handler);

    void clearBackHandler(BackHandler handler);

    void onTitleChanged(FragmentNavigator source, CharSequence title);

    /**
     * @return the commit id of the transaction that added the fragment
     */
    int addFragment(Fragment fragment, String tag);

    /**
     * The tag a fragment gets when it is this container's first one; null if the container keeps
     * no root.
     */
    default String getRootTag() {
        // The default keeps no root tag; containers that have a root override it.
        return null;
    }
}
