/*
 * Fixed record of one deferred navigation request. The type chooses how FragmentNavigator carries
 * it out, and the other values are what it uses to do so. Every value is set once in the
 * constructor and read through getters.
 */
package de.rendavia.mticket;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A navigation that {@link FragmentNavigator} defers until executePending. Type 0 shows the
 * fragment, 1 pops the back stack to the tag, 2 pops to the root fragment.
 */
public class PendingNavigation {

    private final Fragment fragment;
    private final boolean addToBackStack;
    private final String tag;
    private final Bundle arguments;
    private final int type;

    public PendingNavigation(Fragment fragment, boolean addToBackStack, String tag, Bundle arguments, int type) {
        this.fragment = fragment;
        this.addToBackStack = addToBackStack;
        this.tag = tag;
        this.arguments = arguments;
        this.type = type;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public boolean isAddToBackStack() {
        return addToBackStack;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public int getType() {
        return type;
    }
}
