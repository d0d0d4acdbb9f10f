/*
 * Describes one line for departures and disruption reports, with getters that tolerate missing
 * data. Missing names become "", a missing full name falls back to the short name, and missing or
 * unreadable colours fall back to the defaults. A missing route falls back to the shared
 * Route.EMPTY. The nested Route is not Parcelable, so writeToParcel flattens it into two strings
 * and the Parcel constructor rebuilds it. equals and hashCode compare raw fields but go through
 * getRoute, so an absent route and an empty one match.
 */
package app.galtador.ui;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A line as a departure or a disruption report names it: its short name (drawn in the line icon),
 * its full line name, its colours and the route it runs (destination and direction). Read from the
 * content server's JSON: {"name", "lineName", "background": "#rrggbb", "foreground": "#rrggbb",
 * "route": {"destination", "direction"}}.
 */
public class ReportStop implements Parcelable {

    /** Used when the line names no background colour. */
    static final int DEFAULT_BACKGROUND = 0xff808080;

    /** Used when the line names no text colour. */
    static final int DEFAULT_FOREGROUND = 0xffffffff;

    private String name;

    private String lineName;

    private String background;

    private String foreground;

    private Route route;

    /**
     * Empty so the JSON mapper can create it; ReportSegment also uses it as a blank line.
     */
    public ReportStop() {
    }

    /**
     * The short line name, e.g. "S1"; "" when none is given.
     */
    public final String getName() {
        return (this.name != null) ? this.name : "";
    }

    /**
     * The full line name; the short name when none is given.
     */
    public final String getLineName() {
        // Example: lineName null and name "S1" gives "S1"; with name null as well the result is
        // "".
        return TextHelper.hasText(this.lineName) ? this.lineName : getName();
    }

    /**
     * @return whether the line names its own colours
     */
    public final boolean hasColors() {
        // Only the background decides, so a line with a background but no foreground still counts
        // as coloured and gets DEFAULT_FOREGROUND for its text.
        return TextHelper.hasText(this.background);
    }

    public final int getBackgroundColor() {
        return parseColor(this.background, DEFAULT_BACKGROUND);
    }

    public final int getTextColor() {
        return parseColor(this.foreground, DEFAULT_FOREGROUND);
    }

    /**
     * Never null: a line without a route has an empty one.
     */
    public final Route getRoute() {
        return (this.route != null) ? this.route : Route.EMPTY;
    }

    /**
     * The place the line runs to; its name is "" when unknown.
     */
    public final Route getDestination() {
        return getRoute();
    }

    /**
     * Turns a colour string into an ARGB int and falls back when the string is missing or
     * Color.parseColor rejects it, so bad server data never throws here. For example, "#12345"
     * raises IllegalArgumentException and the fallback is returned.
     */
    private static int parseColor(String color, int fallback) {
        if (!TextHelper.hasText(color)) {
            return fallback;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Lines are equal when name, line name, colours and route are.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof ReportStop)) return false;
        ReportStop other = (ReportStop) obj;
        // Compares the raw strings, so a null name and "" differ here even though getName returns
        // "" for both.
        return ObjectUtils.equal(this.name, other.name)
                && ObjectUtils.equal(this.lineName, other.lineName)
                && ObjectUtils.equal(this.background, other.background)
                && ObjectUtils.equal(this.foreground, other.foreground)
                && getRoute().equals(other.getRoute());
    }

    @Override
    public int hashCode() {
        int result = (this.name != null) ? this.name.hashCode() : 0;
        result = 31 * result + ((this.lineName != null) ? this.lineName.hashCode() : 0);
        // Colours are left out of the hash; objects equal under equals still hash alike because
        // every field used here is also compared there.
        result = 31 * result + getRoute().hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.lineName);
        dest.writeString(this.background);
        dest.writeString(this.foreground);
        // Writes the raw route fields, nulls included, so the reader gets back exactly what was
        // set; a missing route goes out as two nulls.
        dest.writeString(getRoute().destination);
        dest.writeString(getRoute().direction);
    }

    protected ReportStop(Parcel in) {
        this.name = in.readString();
        this.lineName = in.readString();
        this.background = in.readString();
        this.foreground = in.readString();
        // Always builds a fresh Route, so after a round trip route is never null; Route(null,
        // null) still equals Route.EMPTY.
        this.route = new Route(in.readString(), in.readString());
    }

    public static final Creator<ReportStop> CREATOR = new Creator<ReportStop>() {
        @Override
        public ReportStop createFromParcel(Parcel in) {
            return new ReportStop(in);
        }

        @Override
        public ReportStop[] newArray(int size) {
            return new ReportStop[size];
        }
    };

    /**
     * The route of a line: where it runs to, and the direction it takes there (e.g. "via Markt").
     */
    public static final class Route {

        /**
         * Shared by every ReportStop without a route; nothing in this class changes a Route after
         * construction.
         */
        static final Route EMPTY = new Route(null, null);

        private String destination;

        private String direction;

        Route(String destination, String direction) {
            this.destination = destination;
            this.direction = direction;
        }

        /**
         * The name of the destination; "" when unknown.
         */
        public String getName() {
            // Same value as getDestination, under the name callers use when they get the route
            // from ReportStop.getDestination.
            return getDestination();
        }

        public String getDestination() {
            return (this.destination != null) ? this.destination : "";
        }

        public boolean hasDirection() {
            return TextHelper.hasText(this.direction);
        }

        public String getDirection() {
            return (this.direction != null) ? this.direction : "";
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;
            if (!(obj instanceof Route)) return false;
            Route other = (Route) obj;
            return ObjectUtils.equal(this.destination, other.destination)
                    && ObjectUtils.equal(this.direction, other.direction);
        }

        @Override
        public int hashCode() {
            return 31 * ((this.destination != null) ? this.destination.hashCode() : 0)
                    + ((this.direction != null) ? this.direction.hashCode() : 0);
        }
    }
}
