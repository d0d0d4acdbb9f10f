/*
 * Holds one label and address of a disruption report, filled by the JSON mapper and parcelled
 * along with its Report.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A link of a disruption report: its label and address. JSON: {"label", "url"}.
 */
public class ReportLink implements Parcelable {

    private String label;

    private String url;

    public ReportLink() {
    }

    public final String getLabel() {
        return this.label;
    }

    /**
     * The address; "" when none is given.
     */
    public final String getUrl() {
        // Null becomes "", so code opening the link never gets null; the label keeps null.
        return (this.url != null) ? this.url : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads them: label, then url.
        dest.writeString(this.label);
        dest.writeString(this.url);
    }

    protected ReportLink(Parcel in) {
        this.label = in.readString();
        this.url = in.readString();
    }

    public static final Creator<ReportLink> CREATOR = new Creator<ReportLink>() {
        @Override
        public ReportLink createFromParcel(Parcel in) {
            return new ReportLink(in);
        }

        @Override
        public ReportLink[] newArray(int size) {
            return new ReportLink[size];
        }
    };
}
