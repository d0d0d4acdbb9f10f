/*
 * Posted with a delay by scheduleSearch; when it fires, it starts the remote search.
 */
package de.rendavia.mticket.fragment.location;

class SearchRunnable implements Runnable {
	final LocationFragment fragment;

	SearchRunnable(LocationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		LocationFragment.startRemoteSearch(fragment);
	}
}
