/*
 * Parcelable.Creator that rebuilds a ticket action from a Parcel by calling that action's
 * package-private Parcel constructor, and allocates typed arrays of that action for the Parcel
 * framework.
 */
package de.rendavia.mticket.model.ticket.action;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds TickeosTicketAction from a parcel; backs TickeosTicketAction.CREATOR.
 */
class InternalTicketActionCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(final Parcel source) {
        return new TickeosTicketAction(source);
    }

    @Override
    public Object[] newArray(final int size) {
        return new TickeosTicketAction[size];
    }
}
