/*
 * Feeds the two tabs of the debug screen to a ViewPager. getItem, getCount and getPageTitle all
 * use the same position rule: 0 is app info and every other position is the invocation list. The
 * context is kept only to resolve the tab titles.
 */
package de.rendavia.mticket.fragment.debug;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.rendavia.mticket.fragment.debug.invocation.InvocationListFragment;

import app.galtador.ui.R;

/**
 * Pages of the debug screen: the app information and the list of recorded library invocations.
 */
public class DebugPagerAdapter extends FragmentPagerAdapter {

    private final Context context;

    public DebugPagerAdapter(Context context, FragmentManager fragmentManager) {
        // With this behavior only the visible page is moved to the resumed state. Other loaded
        // pages stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // getCount limits positions to 0 and 1, so the fallthrough only ever serves position 1.
        if (position == 0) {
            return new AppInfoFragment();
        }
        return new InvocationListFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the same position test as getItem, so each title matches its page.
        return context.getString(position == 0 ? R.string.tickeos_debug_tab_app_info : R.string.tickeos_debug_tab_invocations);
    }
}
