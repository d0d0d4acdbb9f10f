/*
 * Data object for one plan, filled by Gson from the maps list and passed between screens as a
 * Parcelable. The parcel holds the four strings in a fixed order, and the Parcel constructor reads
 * them back in that same order.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A network plan of the "maps" content entry: its id, title, a description and the address of
 * its image file (relative to the manifest). JSON: {"id", "title", "description", "url"}.
 */
public class MapPlan implements Parcelable {

    private String id;

    private String title;

    private String description;

    private String url;

    /**
     * Used by Gson and other callers; all fields start null.
     */
    public MapPlan() {
    }

    public final String getId() {
        return this.id;
    }

    /**
     * Title and description read as empty when missing, while id and url may be null.
     */
    public final String getTitle() {
        return (this.title != null) ? this.title : "";
    }

    public final String getDescription() {
        return (this.description != null) ? this.description : "";
    }

    public final String getUrl() {
        return this.url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any change to this order needs the same change in MapPlan(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.url);
    }

    protected MapPlan(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.url = in.readString();
    }

    public static final Creator<MapPlan> CREATOR = new Creator<MapPlan>() {
        @Override
        public MapPlan createFromParcel(Parcel in) {
            return new MapPlan(in);
        }

        @Override
        public MapPlan[] newArray(int size) {
            return new MapPlan[size];
        }
    };
}
