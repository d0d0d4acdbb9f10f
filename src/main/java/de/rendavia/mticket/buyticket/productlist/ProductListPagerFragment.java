/*
 * Hosts a ViewPager with the product and favorite tabs from ProductListPagerAdapter, and forwards
 * this fragment's arguments to the product tab.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import de.rendavia.mticket.BaseCartFragment;

import app.galtador.ui.R;

public class ProductListPagerFragment extends BaseCartFragment {

    private ProductListPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final int layout = R.layout.fragment_productlist_pager;
        final ViewGroup view = (ViewGroup) inflater.inflate(layout, container, false);

        viewPager = view.findViewById(R.id.tickeos_productlist_pager);
        // The child fragment manager ties the tab fragments to this fragment's lifecycle rather
        // than to the activity's.
        pagerAdapter = new ProductListPagerAdapter(getActivity(), getChildFragmentManager(), getArguments());
        // A limit of 1 keeps the neighbouring page created, so with two tabs both of them stay
        // alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getNavigationController().reset();
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }
}
