/*
 * Reports a tracking page event each time a ticket page is selected. For single-page tickets it
 * sends the view-ticket tracking string alone. Otherwise it appends the one-based page number.
 */
package de.rendavia.mticket.ticket.pager;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;

public class PageViewTracker implements ViewPager.OnPageChangeListener {

    private Activity activity;

    private int totalPages;

    PageViewTracker(Activity activity, int totalPages) {
        this.activity = activity;
        this.totalPages = totalPages;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // Nothing
    }

    @Override
    public void onPageSelected(int position) {
        // Position is zero-based, so with three pages selecting position 1 tracks the string
        // followed by "2"; with one page nothing is appended.
        TrackingManager.getTracker().trackPageEvent(activity,
                activity.getString(R.string.tickeos_tracking_view_ticket) + (totalPages
                        == 1 ? "" : position + 1));
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // Nothing
    }
}
