package de.rendavia.mticket.model.ticket.action;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds InternalTicketAction from a parcel; backs InternalTicketAction.CREATOR.
 */
class InternalTicketActionCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(final Parcel source) {
        return new InternalTicketAction(source);
    }

    @Override
    public Object[] newArray(final int size) {
        return new InternalTicketAction[size];
    }
}
