/*
 * Hands a Parcel to SeasonTicketConfig's protected Parcel constructor, which is reachable here
 * because both classes share a package. Also builds typed arrays for CREATOR.
 */
package de.rendavia.mticket.model.seasonticket;

import android.os.Parcel;
import android.os.Parcelable;

class SeasonTicketConfigCreator implements Parcelable.Creator<SeasonTicketConfig>
{
    @Override
    public SeasonTicketConfig createFromParcel(Parcel source)
    {
        return new SeasonTicketConfig(source);
    }

    @Override
    public SeasonTicketConfig[] newArray(int size)
    {
        return new SeasonTicketConfig[size];
    }
}
