/*
 * Extends CartProduct with a raw JSON object held under season_ticket and reads a display name out
 * of it. When parcelled, the JSON element follows the parent's fields. The Parcel constructor must
 * read in that order: CartProduct's fields first, then the JSON element.
 */
package de.rendavia.mticket.model.seasonticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.ParcelJsonUtils;
import de.rendavia.mticket.model.cartprice.CartProduct;

@JsonAdapter(CartProduct.SectionsAdapterFactory.class)
public class SeasonTicketConfig extends CartProduct
{

    /**
     * May be null; getSeasonTicketName checks for that before reading from it.
     */
    private JsonObject season_ticket;

    /** Gson builds a config through this, so that the members kept in sections have their map. */
    public SeasonTicketConfig()
    {
    }

    protected SeasonTicketConfig(Parcel in)
    {
        super(in);
        season_ticket = GsonProvider.getAsJsonObjectOrNull(ParcelJsonUtils.readJsonElement(in));
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("SeasonTicketConfig:");
        str.append(GsonProvider.getGson().toJson(this));

        return str.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        ParcelJsonUtils.writeJsonElement(this.season_ticket, dest);
    }

    /**
     * Returns season_ticket_name only when it is a JSON primitive. {"season_ticket_name":"Gold"}
     * gives "Gold" and a number 5 gives "5". A missing key, a null season_ticket, a JSON null, an
     * object or an array all give an empty string.
     */
    public String getSeasonTicketName()
    {
        if(season_ticket != null && season_ticket.has("season_ticket_name"))
        {
            JsonElement element = this.season_ticket.get("season_ticket_name");
            if (element.isJsonPrimitive())
            {
                return element.getAsString();
            }
        }

        return "";
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<SeasonTicketConfig> CREATOR = new SeasonTicketConfigCreator();
}
