/*
 * Models a journey point with one immutable set of fields and three concrete kinds. create picks
 * the kind by type, and both fromJson and the Parcel CREATOR call it, so a point read back always
 * gets the class its type asks for. Names and locations are made non-null in the constructor. JSON
 * and Parcel carry coordinates as integer microdegrees. Equality ignores location, so the same
 * stop with other coordinates counts once.
 */
package app.galtador.ui;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * A point of a journey: a station of the network (type 0), a name still to be resolved (type 1)
 * or a position such as "my location" (type 3). Its JSON form, as the content server and the
 * history store use it: {"type", "id", "name", "region", "lat", "lon"} with microdegrees.
 */
public abstract class RouteOption implements Parcelable {

    public static final int TYPE_STATION = 0;
    public static final int TYPE_NAME = 1;
    public static final int TYPE_LOCATION = 3;

    private final int type;
    private final String id;
    private final String name;
    private final String region;
    private final GeoPoint location;

    RouteOption(int type, String id, String name, String region, GeoPoint location) {
        this.type = type;
        this.id = id;
        // Name and location are never null afterwards; missing coordinates become GeoPoint.NONE,
        // which getCoordinate and toJson test with hasCoordinates.
        this.name = (name != null) ? name : "";
        this.region = region;
        this.location = (location != null) ? location : GeoPoint.NONE;
    }

    public final int getType() {
        return type;
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getShortName() {
        return name;
    }

    public final String getRegion() {
        return region;
    }

    public final boolean hasRegion() {
        // An empty region counts as none, so getDisplayName gives "Kirchplatz" alone rather than
        // "Kirchplatz, ".
        return region != null && region.length() > 0;
    }

    /**
     * The name with the region, e.g. "Kirchplatz, Altdorf".
     */
    public final String getDisplayName() {
        return hasRegion() ? name + ", " + region : name;
    }

    public final GeoPoint getLocation() {
        return location;
    }

    /**
     * The position in degrees; null for a point without coordinates.
     */
    public final Location getCoordinate() {
        // Checked first so that a point without coordinates gives null instead of a Location.
        if (!location.hasCoordinates()) {
            return null;
        }
        Location coordinate = new Location("GaltaDor");
        coordinate.setLatitude(location.getLatitudeDegrees());
        coordinate.setLongitude(location.getLongitudeDegrees());
        return coordinate;
    }

    /**
     * Type, id and name make a point; two history entries of the same point are one.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof RouteOption)) return false;
        RouteOption other = (RouteOption) obj;
        // Location is left out, so two history entries with the same type, id, name and region but
        // other coordinates are one.
        return type == other.type && ObjectUtils.equal(id, other.id) && name.equals(other.name)
                && ObjectUtils.equal(region, other.region);
    }

    @Override
    public int hashCode() {
        // Region is left out of the hash; points equal under equals still share it, since type, id
        // and name are all compared there.
        return 31 * (31 * type + ((id != null) ? id.hashCode() : 0)) + name.hashCode();
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        // A null id or region is left out rather than written as JSON null; fromJson treats a
        // missing key as null.
        if (id != null) json.addProperty("id", id);
        json.addProperty("name", name);
        if (region != null) json.addProperty("region", region);
        if (location.hasCoordinates()) {
            json.addProperty("lat", location.getLatitude());
            json.addProperty("lon", location.getLongitude());
        }
        return json;
    }

    public static RouteOption fromJson(JsonObject json) {
        String name = json.has("name") ? json.get("name").getAsString() : null;
        String id = json.has("id") ? json.get("id").getAsString() : null;
        String region = json.has("region") ? json.get("region").getAsString() : null;
        // Both keys must be present; microdegrees are divided by a million, so a lat of 48123456
        // becomes 48.123456.
        GeoPoint location = (json.has("lat") && json.has("lon"))
                ? new GeoPoint(json.get("lon").getAsLong() / 1000000.0, json.get("lat").getAsLong() / 1000000.0)
                : null;
        // A missing type reads as TYPE_NAME, so an entry without one becomes a NameOption.
        int type = json.has("type") ? json.get("type").getAsInt() : TYPE_NAME;
        return create(type, id, name, region, location);
    }

    static RouteOption create(int type, String id, String name, String region, GeoPoint location) {
        // Any type other than 0 and 3, such as 2, falls to NameOption. NameOption gets only the
        // name and LocationOption only the name and location, so the other values are dropped for
        // those kinds.
        switch (type) {
            case TYPE_STATION:
                return new StationOption(id, name, region, location);
            case TYPE_LOCATION:
                return new LocationOption(name, location);
            default:
                return new NameOption(name);
        }
    }

    /**
     * Reads and writes points in their JSON form inside Gson models.
     */
    static final class JsonAdapter implements JsonSerializer<RouteOption>, JsonDeserializer<RouteOption> {
        /**
         * For registration as a Gson type adapter, so RouteOption fields in Gson models round-trip
         * through toJson and fromJson.
         */
        @Override
        public JsonElement serialize(RouteOption src, Type typeOfSrc, JsonSerializationContext context) {
            return src.toJson();
        }

        @Override
        public RouteOption deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return fromJson(json.getAsJsonObject());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(region);
        // The flag and both ints are always written, even without coordinates, so the reader reads
        // a fixed sequence; the flag then decides whether the ints are used.
        dest.writeInt(location.hasCoordinates() ? 1 : 0);
        dest.writeInt(location.getLatitude());
        dest.writeInt(location.getLongitude());
    }

    /**
     * One creator for every kind of point; the type decides the class.
     */
    public static final Creator<RouteOption> CREATOR = new Creator<RouteOption>() {
        @Override
        public RouteOption createFromParcel(Parcel source) {
            // Reads in the order writeToParcel writes: type, id, name, region, flag, latitude,
            // longitude.
            int type = source.readInt();
            String id = source.readString();
            String name = source.readString();
            String region = source.readString();
            boolean hasCoordinates = source.readInt() != 0;
            int lat = source.readInt();
            int lon = source.readInt();
            GeoPoint location = hasCoordinates ? new GeoPoint(lon / 1000000.0, lat / 1000000.0) : null;
            // Going through create lets this one CREATOR serve every subclass.
            return create(type, id, name, region, location);
        }

        @Override
        public RouteOption[] newArray(int size) {
            return new RouteOption[size];
        }
    };
}
