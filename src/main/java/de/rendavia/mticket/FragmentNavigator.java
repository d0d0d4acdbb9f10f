/*
 * Wraps a FragmentManager to show, stack and pop fragments in one container view. The first
 * setRootFragment adds a root fragment without a back stack entry and remembers it. Later screens
 * replace it through showFragment, optionally with back stack entries named by their tags. While
 * deferred is set, showFragment and popBackStackTo store one PendingNavigation instead of touching
 * the manager, and the other pops are ignored; executePending clears the flag and replays the
 * stored request. saveState and restoreState carry the root fragment across recreation in the
 * saved-instance Bundle.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.LogCat;

import app.galtador.ui.R;

import java.lang.reflect.InvocationTargetException;

public class FragmentNavigator {

    /**
     * Container view ID used for the root add and for replace transactions.
     */
    private int containerId;
    private FragmentManager fragmentManager;

    private final static String INIT_FRAGMENT_KEY = FragmentNavigator.class.getName() + ".INIT_FRAGMENT";

    /**
     * Holds at most one deferred request; a newer deferred call overwrites an older one.
     */
    private PendingNavigation pending;

    /**
     * Root fragment set by the first setRootFragment or by restoreState; later showFragment calls
     * do not change it.
     */
    private Fragment currentFragment;
    private boolean deferred = false;
    private boolean fragmentAdded = false;
    private boolean saveDisabled;

    public FragmentNavigator(Context context, FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /**
     * When not deferred, commits at once with fixed slide animations. args are merged into
     * existing fragment arguments with putAll, so their keys overwrite, or they become the
     * arguments. addToContainer -1 replaces the main container's content; any other ID adds the
     * fragment to that container on top. With addToBackStack the tag names the entry that
     * popBackStackTo matches.
     */
    public void showFragment(final Fragment newFragment, final Fragment currentFragment,
            final int animationResource, Bundle args,
            final boolean addToBackStack, final String tag, int addToContainer) {

        newFragment.getTargetFragment();

        if (!deferred) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            if (args != null) {
                if (newFragment.getArguments() != null) {
                    newFragment.getArguments().putAll(args);
                } else {
                    newFragment.setArguments(args);
                }
            }

            // setAllowOptimization is looked up by reflection on the transaction's class and
            // invoked with true where it exists; a missing or inaccessible method is logged and
            // the transaction goes ahead without it.
            try {
                //noinspection JavaReflectionMemberAccess
                Class.forName(transaction.getClass().getName()).getDeclaredMethod("setAllowOptimization", Boolean.TYPE).invoke(transaction, true);
            } catch (ClassNotFoundException e) {
                LogCat.v("EosFragmentManager", "setAllowOptimization " + e.getMessage());
            } catch (NoSuchMethodException e) {
                LogCat.v("EosFragmentManager", "setAllowOptimization " + e.getMessage());
            } catch (IllegalAccessException e) {
                LogCat.v("EosFragmentManager", "setAllowOptimization " + e.getMessage());
            } catch (IllegalArgumentException e) {
                LogCat.v("EosFragmentManager", "setAllowOptimization " + e.getMessage());
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            if (addToContainer != -1) {
                transaction.add(addToContainer, newFragment, tag);
            } else {
                transaction.replace(containerId, newFragment, tag);
            }

            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }
            transaction.commit();

        } else {
            // deferred: show the fragment later in executePending()
            pending = new PendingNavigation(newFragment, addToBackStack, tag, args, 0);
        }

    }

    /**
     * The first call adds the fragment directly, without animation or back stack entry and
     * regardless of deferred, and marks it as root; once a root exists, the call is a plain
     * showFragment replace.
     */
    public void setRootFragment(final Fragment newFragment, Bundle args, final boolean addToBackStack, final String tag) {
        if (fragmentAdded) {
            showFragment(newFragment, null, 0, args, addToBackStack, tag, -1);
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if(args != null) {
                if(newFragment.getArguments() != null) {
                    newFragment.getArguments().putAll(args);
                } else {
                    newFragment.setArguments(args);
                }
            }
            transaction.add(containerId, newFragment, tag);
            transaction.commit();
            this.currentFragment = newFragment;
            fragmentAdded = true;
        }
    }

    /**
     * Pops up to and including the first back stack entry, removing every entry and leaving the
     * root, which has none; does nothing while deferred or with an empty stack.
     */
    public void popToRoot() {
        if (fragmentManager.getBackStackEntryCount() > 0 && !deferred) {
            int id = fragmentManager.getBackStackEntryAt(0).getId();
            fragmentManager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void popBackStack() {
        if (!deferred) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Pops every back stack entry at once; while deferred it returns false without popping.
     */
    public boolean tryPopBackStack() {
        if (!deferred) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Disable the Save/Restore of Fragments
     * 
     * @param saveDisabled
     *            if <code>true</code>, FragmentNavigator will not store any current Fragment
     */
    public void setSaveDisabled(final boolean saveDisabled) {
        this.saveDisabled = saveDisabled;
    }

    public void showFragmentSimple(Fragment newFragment, Bundle args, boolean addToBackStack, String tag) {
        showFragment(newFragment, null, 0, args, addToBackStack, tag, -1);
    }

    /**
     * Bypasses deferred mode and animations, always pushes a back stack entry named by tag, and
     * returns the commit id.
     */
    public int replaceWithBackStack(Fragment newFragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, newFragment, tag);
        transaction.addToBackStack(tag);
        return transaction.commit();
    }

    public Fragment findFragmentByTag(String tag) {
        return fragmentManager.findFragmentByTag(tag);
    }

    public void addFragment(Fragment newFragment, Fragment currentFragment, int animationResource, Bundle args,
            boolean addToBackStack, String tag, int addToContainer) {
        showFragment(newFragment, currentFragment, animationResource, args, addToBackStack, tag, addToContainer);
    }

    public void popFragment() {
        popBackStack();
    }

    public Fragment findFragment(String tag) {
        return findFragmentByTag(tag);
    }

    public Fragment getFragment(Bundle savedInstanceState, String key) {
        return fragmentManager.getFragment(savedInstanceState, key);
    }

    public void putFragment(Bundle b, String key, Fragment newFrag) {
        fragmentManager.putFragment(b, key, newFrag);
    }

    public void setDeferred(boolean deferred) {
        this.deferred = deferred;
    }

    /**
     * Type 0 is replayed through showFragmentSimple, so a deferred add into another container
     * becomes a replace of the main container. Type 1 pops only if a fragment with that tag still
     * exists, using the flags saved under "popBackStack_Flags". Type 2 pops to the root. pending
     * is cleared afterwards in every case.
     */
    public void executePending() {
        this.deferred = false;
        if (pending != null) {
            switch (pending.getType()) {
            // show a new fragment
            case 0: {
                showFragmentSimple(pending.getFragment(), pending.getArguments(), pending.isAddToBackStack(),
                        pending.getTag());
                break;
            }

            // pop the back stack to a tag
            case 1: {
                Fragment popFragment = fragmentManager.findFragmentByTag(pending.getTag());
                if (popFragment != null) {
                    int flags = 0;
                    if (pending.getArguments() != null) {
                        flags = pending.getArguments().getInt("popBackStack_Flags");
                    }
                    popBackStackTo(pending.getTag(), flags);
                }
                break;
            }

            // pop to the root fragment
            case 2: {
                this.popToRoot();
            }

            }
        }
        pending = null;
    }

    /**
     * The root screen was added without a back stack entry: a pop to its tag that no entry
     * carries pops to the root.
     */
    public void popBackStackTo(String fragmentId, int flags) {
        // Example: entries named A and B; with POP_BACK_STACK_INCLUSIVE, popBackStackTo("A") finds
        // A at index 0 and pops both, while flags 0 pops only B. A tag matching no entry and not
        // the root does nothing.
        if (!deferred) {
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                if (fragmentId.equals(fragmentManager.getBackStackEntryAt(i).getName())) {
                    fragmentManager.popBackStack(fragmentId, flags);
                    return;
                }
            }
            if (currentFragment != null && fragmentId.equals(currentFragment.getTag())) {
                popToRoot();
            }
        } else {
            // Flags travel in the Bundle so executePending can pass them back.
            Bundle args = new Bundle();
            args.putInt("popBackStack_Flags", flags);

            pending = new PendingNavigation(null, false, fragmentId, args, 1);
        }
    }

    public int getBackStackEntryCount() {
        return fragmentManager.getBackStackEntryCount();
    }

    /**
     * Expects a non-null Bundle. A saved root is kept only when its tag is the expected start
     * screen for the active backend. Otherwise the whole back stack is popped, the fragment is
     * removed and false is returned so the caller can set a new root. Also returns false when
     * nothing was saved.
     */
    public boolean restoreState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(INIT_FRAGMENT_KEY)) {
            this.currentFragment = getFragment(savedInstanceState, INIT_FRAGMENT_KEY);
            fragmentAdded = true;

            if (!BackendRegistry.getActiveBackend().isDashboardEnabled()) {
                // Fixme: handle generic fragments/workflows better..
                if (!"TicketListPagerFragment".equals(currentFragment.getTag())) {
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fragmentManager.beginTransaction().remove(currentFragment).commit();
                    fragmentAdded = false;
                }
            } else {
                 if (!"DashboardFragment".equals(currentFragment.getTag())) {
                     fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                     fragmentManager.beginTransaction().remove(currentFragment).commit();
                     fragmentAdded = false;
                 }
            }

        }
        return fragmentAdded;
    }

    /**
     * Writes the root under INIT_FRAGMENT_KEY only when a root was added and saving is not
     * disabled; otherwise restoreState later finds nothing.
     */
    public void saveState(final Bundle savedInstanceState) {
        if (fragmentAdded && !saveDisabled) {
            putFragment(savedInstanceState, INIT_FRAGMENT_KEY, currentFragment);
        }
    }

    public boolean isSaveDisabled() {
        return saveDisabled;
    }

}
