/*
 * Confirms removing a location from the current selection. It drops the entry from the shared
 * selectedLocations list, redraws the rows, and delivers the remaining selection with
 * RESULT_FIRST_USER, so the caller gets the update while the screen stays open.
 */
package de.rendavia.mticket.fragment.location;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import de.rendavia.mticket.model.location.PlaceLocation;

import java.util.ArrayList;

class RemoveLocationClickListener implements DialogInterface.OnClickListener {
	final LocationFragment fragment;
	final PlaceLocation location;

	RemoveLocationClickListener(LocationFragment fragment, PlaceLocation location) {
		this.fragment = fragment;
		this.location = location;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// unselect it from selection
		fragment.selectedLocations.remove(location);
		LocationFragment.refreshAdapter(fragment);
		final ArrayList<PlaceLocation> anotherResult = fragment.selectedLocations;
		final Intent data = new Intent();
		data.putExtra(LocationFragment.ARG_LOCATION, anotherResult);
		fragment.deliverResult(Activity.RESULT_FIRST_USER, data);
	}
}
