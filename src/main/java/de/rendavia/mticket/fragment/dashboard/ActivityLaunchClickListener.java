/*
 * Handles a dashboard tap by starting the journey-planner intent through the library's start
 * helper. The host activity is cast to TickeosActivity without a check, so the dashboard must run
 * inside one.
 */
package de.rendavia.mticket.fragment.dashboard;

import android.content.Intent;
import android.view.View;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.internal.TickeosLibraryInternal;

class ActivityLaunchClickListener implements View.OnClickListener {
    final DashboardFragment fragment;

    ActivityLaunchClickListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TickeosActivity activity = (TickeosActivity) fragment.getActivity();
        Intent intent = TickeosLibraryInternal.getJourneyPlannerIntent();
        TickeosLibraryInternal.startActivityWithBackend(activity, intent);
    }
}
