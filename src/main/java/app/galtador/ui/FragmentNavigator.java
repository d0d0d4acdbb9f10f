/*
 * Lets callers move between the fragments of a tab without knowing the tab: a navigator exposes
 * its fragment, pushes further fragments onto its own stack and places itself in a container's
 * transaction.
 */
package app.galtador.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * A fragment of the app's tab stacks: it can open a further fragment on its tab and add itself
 * to a tab's transaction.
 */
public interface FragmentNavigator {

    Fragment getFragment();

    /**
     * Opens the fragment on top of the tab stack this navigator belongs to.
     */
    void showFragment(Fragment fragment);

    /**
     * Adds this fragment to a tab container's transaction under the tag.
     */
    void addToTransaction(FragmentTransaction transaction, String tag);
}
