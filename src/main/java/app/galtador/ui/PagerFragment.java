/*
 * Hosts a ViewPager of ReportPageFragment pages created by the subclass, with an optional tab
 * strip, an info line above the pager and a spinner action in the toolbar. The selected page is
 * remembered as a page type rather than an index: onPageSelected records it and onCreateView
 * selects the matching page again. The subclass fills each page's RecyclerView in bindPage, which
 * pages call on view creation and refreshPages calls again for pages that still have a view. Title
 * and spinner visibility live in fields, so they can be set before the views or menu exist.
 */
package app.galtador.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.util.ArrayList;
import java.util.List;

public abstract class PagerFragment
        extends AppFragment
        implements ViewPager.OnPageChangeListener
{
    @SuppressWarnings("unused") private static final String TAG = PagerFragment.class.getSimpleName();

    private ViewPager viewPager;
    private MenuItem spinnerItem = null;
    private boolean spinnerVisible = false;
    private CharSequence title = null;
    private TextView infoView;
    /**
     * Page type of the selected page; 0 until a page is selected or selectDefaultPage sets 1.
     */
    private int pageType;
    /**
     * Shared with the TabPagerAdapter, which reads its pages from this same list.
     */
    private ArrayList<ReportPageFragment> pages;

    public PagerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {

        View fragment = inflater.inflate(R.layout.fragment_list_pager, parent, false);

        infoView = fragment.findViewById(R.id.tv_info);

        viewPager = fragment.findViewById(R.id.viewpager);
        // createPages runs on every view creation; subclasses can reuse existing pages through
        // findOrCreatePage.
        ArrayList<ReportPageFragment> pages = this.pages = createPages();
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(new TabPagerAdapter(this, getChildFragmentManager(), pages));
        PagerTabStrip tabStrip = fragment.findViewById(R.id.tabstrip);
        tabStrip.setTabIndicatorColorResource(R.color.theme_primary_text);
        tabStrip.setDrawFullUnderline(false);

        tabStrip.setVisibility(showsTabs() ? View.VISIBLE : View.GONE);

        int pageType = this.pageType;
        if (viewPager != null) {
            int tabIdx = -1;
            // Finds the first page whose type matches; with no match the pager keeps its default
            // position.
            if (pages != null) for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i).getPageType() == pageType) {
                    tabIdx = i;
                    break;
                }
            }
            if (tabIdx >= 0) {
                viewPager.setCurrentItem(tabIdx);
            }
        }
        updateInfoView();

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Elevation is turned off only when tabs show, and onStop restores it in either case.
        if (showsTabs()) setToolbarElevation(false);
    }

    @Override
    public void onStop() {
        setToolbarElevation(true);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        viewPager = null;
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.spinner, menu);
        spinnerItem = menu.findItem(R.id.spinner);
        // Applies a visibility requested before the menu existed.
        spinnerItem.setVisible(spinnerVisible);
    }

    // Tabs
    // ----

    public final int getPageType() {
        return pageType;
    }

    @Override
    public void onPageSelected(int i) {
        // The pager position is a valid index into pages because the adapter was built from the
        // same list.
        pageType = pages.get(i).getPageType();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    public abstract ArrayList<ReportPageFragment> createPages();

    protected boolean showsTabs() {
        return true;
    }

    public final void selectDefaultPage() {
        // Takes effect the next time the view is created, when the page of type 1 is selected.
        pageType = 1;
    }

    // Seiten
    // ------

    public final ReportPageFragment findOrCreatePage(int pageType, int titleRes) {

        // Looks among the child fragments first, so a page the FragmentManager kept across
        // recreation is reused rather than duplicated under the same type.
        FragmentManager fm = getChildFragmentManager();
        List<Fragment> fragments = fm.getFragments();

        if (fragments != null) {
            int count = fragments.size();
            for (int i = 0; i < count; i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof ReportPageFragment) {
                    ReportPageFragment page = (ReportPageFragment) fragment;
                    if (page.getPageType() == pageType) {
                        return page;
                    }
                }
            }
        }

        return new ReportPageFragment(titleRes, pageType);
    }

    public final void refreshPages(int pageType) {
        ArrayList<ReportPageFragment> pages = this.pages;

        if (pages != null) {
            int n = pages.size();
            for (ReportPageFragment page : pages) {
                // A negative pageType refreshes every page; otherwise only pages of that type are
                // refreshed.
                if (pageType >= 0) {
                    if (page.getPageType() != pageType)
                        continue;
                }

                // Pages whose view is gone have a null RecyclerView and are skipped.
                RecyclerView list = page.getRecyclerView();
                if (list != null) {
                    bindPage(list, page);
                }
            }
        }
    }

    public final View getPageView(int pageType) {
        ArrayList<ReportPageFragment> pages = this.pages;
        if (pages != null) {
            int n = pages.size();
            for (ReportPageFragment page : pages) {
                // With a negative pageType the first page's empty view is returned; the result is
                // null when there are no pages or no match.
                if (pageType >= 0) {
                    if (page.getPageType() != pageType)
                        continue;
                }
                return page.getEmptyView();
            }
        }

        return null;
    }

    public abstract void bindPage(RecyclerView listView, ReportPageFragment page);

    public final void setTitle(CharSequence title) {
        this.title = title;
        updateInfoView();
    }

    public final CharSequence getTitle() {
        return title;
    }

    private void updateInfoView() {
        TextView infoView = this.infoView;
        if (infoView != null) {
            // A null title hides the info line.
            infoView.setVisibility(title != null ? View.VISIBLE : View.GONE);
            infoView.setText(title);
        }
    }

    // Toolbar
    // -------

    public final void setSpinnerVisible(boolean visible) {
        spinnerVisible = visible;
        MenuItem spinnerItem = this.spinnerItem;
        if (spinnerItem != null) {
            spinnerItem.setVisible(false);
            spinnerItem.setVisible(visible);
        }
    }

    public static View createEmptyView(
            LayoutInflater inflater, ViewGroup parent, ReportPageFragment page)
    {
        TextView emptyView = (TextView) inflater.inflate(R.layout.comp_pagefragment_empty, parent, false);
        // The "empty" argument is a string resource id put there by ReportPageFragment's
        // constructor.
        emptyView.setText(page.getArguments().getInt("empty"));

        return emptyView;
    }
}
