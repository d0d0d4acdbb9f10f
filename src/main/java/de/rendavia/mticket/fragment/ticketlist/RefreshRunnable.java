/*
 * Delayed UI task that redraws the ticket list and reschedules itself through updateViewState, so
 * time-dependent ticket states stay current.
 */
package de.rendavia.mticket.fragment.ticketlist;

class RefreshRunnable implements Runnable {
  final TicketListFragment fragment;

  RefreshRunnable(TicketListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    // Skipped once onDestroyView has cleared the adapter.
    if (this.fragment.adapter != null) {
      this.fragment.adapter.notifyDataSetChanged();
      this.fragment.updateViewState();
    }
  }
}
