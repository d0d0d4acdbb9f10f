/*
 * Holds one fragment for an action; the activity is not stored but asked from the fragment on
 * every call, so it follows attach and detach.
 */
package app.galtador.ui;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * Where an action runs: a fragment and its activity.
 */
public final class FragmentContext {

    private final Fragment fragment;

    public FragmentContext(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public Activity getActivity() {
        return fragment.getActivity();
    }
}
