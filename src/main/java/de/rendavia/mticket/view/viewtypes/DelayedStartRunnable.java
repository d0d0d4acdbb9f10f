/*
 * Starts the owner's edit content, read from its field when run rather than when constructed.
 */
package de.rendavia.mticket.view.viewtypes;

class DelayedStartRunnable implements Runnable {

	private final DialogViewType3 owner;

	DelayedStartRunnable(final DialogViewType3 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.content.start();
	}
}
