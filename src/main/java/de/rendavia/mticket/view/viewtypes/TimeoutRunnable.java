/*
 * Stops the owner's location lookup once it is posted 30 seconds after requestLocation.
 */
package de.rendavia.mticket.view.viewtypes;

class TimeoutRunnable implements Runnable
{
    final LocationViewType owner;

    TimeoutRunnable(LocationViewType owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.stopLocationUpdates();
    }
}
