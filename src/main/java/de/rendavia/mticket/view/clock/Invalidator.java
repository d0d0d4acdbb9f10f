/*
 * Runnable posted to the main-thread handler that asks its clock to redraw.
 */
package de.rendavia.mticket.view.clock;

class Invalidator implements Runnable {
    final BaseClock clock;

    Invalidator(BaseClock clock) {
        this.clock = clock;
    }

    @Override
    public void run() {
        this.clock.invalidate();
    }
}
