package de.rendavia.mticket.model.ticket.action;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ProductTicketAction from a parcel; backs ProductTicketAction.CREATOR.
 */
class ProductTicketActionCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(final Parcel source) {
        return new ProductTicketAction(source);
    }

    @Override
    public Object[] newArray(final int size) {
        return new ProductTicketAction[size];
    }
}
