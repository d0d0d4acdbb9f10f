/*
 * Runnable posted to the UI thread that clears the adapter's beacon result and reloads every open
 * page.
 */
package de.rendavia.mticket.ticket.pager;

class BeaconResetTask implements Runnable {
    final TicketPagerAdapter adapter;

    BeaconResetTask(TicketPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public void run() {
        this.adapter.beaconResult = null;
        this.adapter.notifyDataSetChanged();
    }
}
