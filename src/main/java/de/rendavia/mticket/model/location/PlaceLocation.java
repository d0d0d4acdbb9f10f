/*
 * Models a place with an id, a name, a region, a display name, a search query, a numeric type and
 * coordinates, and can travel as a Parcelable. equals compares ids when both sides have one.
 * Otherwise it compares the complete name, or the name and region when this side has no complete
 * name. hashCode uses the complete name when present, else the name and region. getCompleteName
 * fills the complete name lazily, so calling it can change later equals and hashCode results.
 */
package de.rendavia.mticket.model.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.rendavia.mticket.model.BaseLocation;

import java.lang.reflect.Type;

public class PlaceLocation extends BaseLocation implements Parcelable {

    /**
     * The reflected generic type for parsing a JSON array of locations, built once from
     * LocationListToken.
     */
    public static final Type LIST_TYPE = new LocationListToken().getType();
    public static final Parcelable.Creator<PlaceLocation> CREATOR = new LocationCreator();

    private String id;
    private String name;
    private String region;
    private String complete_name;
    private String query;

    private int type = 0;

    private float lat;
    private float lon;

    /**
     * Being transient keeps the timestamp out of Gson output, but the parcel still carries it.
     */
    private transient long timestamp;

    // ===========================================================================
    // region Getters and setters
    // ===========================================================================

    public PlaceLocation() {
    }

    public PlaceLocation(int type, String id, String name, String region, String complete, float lat, float lon) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.region = region;
        this.complete_name = complete;
        this.lat = lat;
        this.lon = lon;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegion() {
        return this.region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Calls updateCompleteName first, so a missing or blank complete name is rebuilt from the name
     * and region before it is returned; this getter changes the object.
     */
    public String getCompleteName() {
        this.updateCompleteName();
        return this.complete_name;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (!(object instanceof PlaceLocation)) {
            return false;
        } else {
            PlaceLocation location = (PlaceLocation) object;
            // Ids decide only when both are set; for example ids "A" and "A" are equal even if
            // their names differ.
            if (this.id != null && location.id != null) {
                return this.id.equals(location.id);
            } else if (this.complete_name == null) {
                if (this.name == null ? location.name != null : !this.name.equals(location.name)) {
                    return false;
                } else return !(this.region == null ? location.region != null : !this.region.equals(location.region));
            } else {
                // When this side has a complete name, only the complete names are compared, and a
                // null complete name on the other side gives false.
                return this.complete_name.equals(location.complete_name);
            }
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        // the complete name alone decides the hash when present
        if (this.complete_name != null) {
            return prime * result + this.complete_name.hashCode();
        }
        // Without a complete name, a null name or region adds 0; with both null the result is
        // 31*(31*1+0)+0 = 961.
        result = prime * result + (this.name == null ? 0 : this.name.hashCode());
        result = prime * result + (this.region == null ? 0 : this.region.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Leaves out a null id, name, region or complete name, and never prints the query or the
        // timestamp.
        return "BaseLocation{" +
                "type=" + type + ", " +
                (id != null ? "id=" + id + ", " : "") +
                (name != null ? "name=" + name + ", " : "") +
                (region != null ? "region=" + region + ", " : "") +
                (complete_name != null ? "complete_name=" + complete_name + ", " : "") +
                "lat=" + lat + ", " +
                "lon=" + lon + "}";
    }

    // endregion

    // ===========================================================================
    // region Own methods
    // ===========================================================================

    public void updateCompleteName() {
        // TextUtils.isGraphic is true when the text has a printable non-whitespace character, so a
        // blank complete name is rebuilt too.
        if (complete_name != null && TextUtils.isGraphic(complete_name)) {
            return;
        }

        // For example, name "Hauptbahnhof" with region "Köln" gives "Hauptbahnhof, Köln", and a
        // blank region gives just the name; a null name concatenates as "null".
        String nameString = name;
        if (region != null && TextUtils.isGraphic(region)) {
            nameString += ", " + region;
        }
        complete_name = nameString;
    }

    public float getLon() {
        return this.lon;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public float getLat() {
        return this.lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public boolean hasCoordinates() {
        // Treats 0.0 as unset, so a location with either coordinate exactly zero reports that it
        // has no coordinates.
        return this.lat != 0.0F && this.lon != 0.0F;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    // endregion

    // ===========================================================================
    // region Parcelable implementation
    // ===========================================================================

    protected PlaceLocation(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them; reordering one side
        // garbles every field after the change.
        this.type = in.readInt();
        this.id = in.readString();
        this.name = in.readString();
        this.region = in.readString();
        this.complete_name = in.readString();
        this.query = in.readString();
        this.lat = in.readFloat();
        this.lon = in.readFloat();
        this.timestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.region);
        dest.writeString(this.complete_name);
        dest.writeString(this.query);
        dest.writeFloat(this.lat);
        dest.writeFloat(this.lon);
        dest.writeLong(this.timestamp);
    }

    // endregion


}
