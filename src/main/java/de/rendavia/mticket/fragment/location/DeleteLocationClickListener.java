/*
 * Handles the confirm button of the delete dialog for a saved location: it starts the background
 * delete, drops the entry from the fragment's in-memory database list, and then rebuilds the shown
 * list.
 */
package de.rendavia.mticket.fragment.location;

import android.content.DialogInterface;

import de.rendavia.mticket.model.location.PlaceLocation;

class DeleteLocationClickListener implements DialogInterface.OnClickListener {
	final LocationFragment fragment;
	final PlaceLocation location;

	DeleteLocationClickListener(LocationFragment fragment, PlaceLocation location) {
		this.fragment = fragment;
		this.location = location;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// execute delete task
		LocationFragment.startDeleteTask(fragment, location);
		// refresh db entry list
		fragment.databaseLocations.remove(location);
		// and filter the candidate list again
		fragment.filterCandidates();
	}
}
