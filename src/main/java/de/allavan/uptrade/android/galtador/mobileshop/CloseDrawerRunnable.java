/*
 * A Runnable that closes all open drawers of one DrawerLayout when it runs; because it holds the
 * layout, it can be posted to a handler and run later.
 */
package de.allavan.uptrade.android.galtador.mobileshop;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Closes every open drawer of the layout; posted with a short delay after a drawer click.
 */
final class CloseDrawerRunnable implements Runnable {
	private final DrawerLayout drawerLayout;

	CloseDrawerRunnable(final DrawerLayout drawerLayout) {
		this.drawerLayout = drawerLayout;
	}

	@Override
	public void run() {
		this.drawerLayout.closeDrawers();
	}
}
