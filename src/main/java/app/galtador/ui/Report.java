/*
 * Models one disruption report as the JSON mapper fills it and carries it between screens as a
 * Parcelable. ReportsTabFragment sorts reports onto its pages with hasBegun and keys their read
 * state by getId. The getters turn a missing id into "" and missing stops into an empty list,
 * while links stay null when absent. The parcel write and the Parcel constructor keep one field
 * order.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A disruption report: title, subtitle, description, the time it begins, the lines it affects and
 * its links (the server leaves out reports that have ended). Read from the content server's JSON:
 * {"id", "title", "subtitle", "description", "validFrom": millis, "stops": [{line}],
 * "links": [{"label", "url"}]}.
 */
public class Report implements Parcelable {

    private String id;

    private String title;

    private String subtitle;

    private String description;

    private long validFrom;

    private List<ReportStop> stops;

    private List<ReportLink> links;

    /**
     * Left empty so the JSON mapper can create the object and set its fields.
     */
    public Report() {
    }

    public final String getId() {
        // Never null, so a report without an id is stored and looked up in the read set as "".
        return (this.id != null) ? this.id : "";
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final String getDescription() {
        return this.description;
    }

    /**
     * @return whether the report has begun by the given time (it may have ended)
     */
    public final boolean hasBegun(long now) {
        // Inclusive: with validFrom 1000 and now 1000 the report has begun, while with now 999 it
        // lands on the announced page.
        return this.validFrom <= now;
    }

    /**
     * The affected lines; never null.
     */
    public final List<ReportStop> getStops() {
        return ListUtils.emptyIfNull(this.stops);
    }

    /**
     * The links; null when the report has none.
     */
    public final List<ReportLink> getLinks() {
        // Callers must check for null before iterating.
        return this.links;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.description);
        dest.writeLong(this.validFrom);
        // writeTypedList writes a marker for a null list, so createTypedArrayList reads null back
        // and the difference between null and empty survives.
        dest.writeTypedList(this.stops);
        dest.writeTypedList(this.links);
    }

    protected Report(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.description = in.readString();
        this.validFrom = in.readLong();
        this.stops = in.createTypedArrayList(ReportStop.CREATOR);
        this.links = in.createTypedArrayList(ReportLink.CREATOR);
    }

    public static final Creator<Report> CREATOR = new Creator<Report>() {
        @Override
        public Report createFromParcel(Parcel in) {
            return new Report(in);
        }

        @Override
        public Report[] newArray(int size) {
            return new Report[size];
        }
    };
}
