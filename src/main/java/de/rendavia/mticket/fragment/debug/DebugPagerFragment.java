/*
 * Hosts the debug information pages in a ViewPager and shows tabs in the navigation bar. The tabs
 * appear when navigation is set up and are hidden again in onStop, so they do not carry over to
 * the next screen.
 */
package de.rendavia.mticket.fragment.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import de.rendavia.mticket.BaseFragment;

import app.galtador.ui.R;

public class DebugPagerFragment extends BaseFragment {

    public DebugPagerFragment() {
        // Required empty public constructor
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_debug_pager, container, false);

        //get the views we need
        ViewPager viewPager = rootView.findViewById(R.id.tickeos_debug_pager);

        //set the custom adapter
        DebugPagerAdapter debugPagerAdapter = new DebugPagerAdapter(getActivity(), getChildFragmentManager());
        // The adapter uses the child fragment manager, so the pages are nested in this fragment.
        // One page on each side of the current one is kept alive off screen.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(debugPagerAdapter);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().setTitle(getString(R.string.headline_information));
        getNavigationController().reset();
        getNavigationController().showTabs();
    }

    @Override
    public void onStop() {
        // Hides the tabs before the base class stops, undoing showTabs from setupNavigation.
        getNavigationController().hideTabs();
        super.onStop();
    }

}
