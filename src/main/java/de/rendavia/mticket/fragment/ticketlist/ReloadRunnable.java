/*
 * Restarts the fragment's ticket load; onUserLoggedOut posts it to the UI thread.
 */
package de.rendavia.mticket.fragment.ticketlist;

class ReloadRunnable implements Runnable {
  final TicketListFragment fragment;

  ReloadRunnable(TicketListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    this.fragment.loadTickets();
  }
}
