/*
 * Holds one connection as a list of TripSections, its offered ProductRecords and a hidden flag. It
 * derives the departure from the first part, the arrival from the last part and the changes from
 * the parts that ride a line. Unset lists read as empty, so an entry without data, like EMPTY, has
 * no parts, null times and zero changes. For parceling, the whole entry is turned into one JSON
 * string with the shared Gson instance and read back the same way.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collections;
import java.util.List;

/**
 * One connection of a timetable: its parts in order and the tickets offered for it. The content
 * server sends it as JSON; it is parceled in the same form.
 */
public class TimetableEntry implements Parcelable {

    /** Reads and writes the journey models in the content server's JSON form. */
    static final Gson GSON = new GsonBuilder()
            .registerTypeHierarchyAdapter(RouteOption.class, new RouteOption.JsonAdapter())
            .registerTypeAdapter(Vehicle.class, new StubVehicle.JsonAdapter())
            .create();

    public static final TimetableEntry EMPTY = new TimetableEntry();

    /**
     * Gson leaves this field null when the JSON lacks it; always read it through getParts.
     */
    private List<TripSection> sections;
    private List<ProductRecord> products;
    private boolean hidden;

    public final List<TripSection> getParts() {
        return (sections != null) ? sections : Collections.<TripSection>emptyList();
    }

    /**
     * Null for an entry without parts.
     */
    public final TripSection getFirstSection() {
        List<TripSection> parts = getParts();
        return parts.isEmpty() ? null : parts.get(0);
    }

    public final TripSection getLastSection() {
        List<TripSection> parts = getParts();
        return parts.isEmpty() ? null : parts.get(parts.size() - 1);
    }

    public final List<ProductRecord> getProducts() {
        return (products != null) ? products : Collections.<ProductRecord>emptyList();
    }

    public final Status getStatus() {
        return hidden ? Status.HIDDEN : Status.SHOWN;
    }

    /**
     * The time of the first departure; null without parts.
     */
    public final DateTime getDepartureTime() {
        TripSection first = getFirstSection();
        return (first != null) ? first.getDeparture().getTime() : null;
    }

    public final DateTime getArrivalTime() {
        TripSection last = getLastSection();
        return (last != null) ? last.getArrival().getTime() : null;
    }

    /**
     * The number of changes between rides.
     */
    public final int getChanges() {
        // Walking parts have no line and are not counted, and the changes are the rides minus one,
        // never below zero. For example, walk, bus, walk, tram gives 2 rides and 1 change; a
        // single walk gives 0.
        int rides = 0;
        for (TripSection part : getParts()) {
            if (part.getLine() != null) {
                rides++;
            }
        }
        return Math.max(0, rides - 1);
    }

    /**
     * Whether the entry is listed.
     */
    public enum Status {
        SHOWN, HIDDEN;

        public boolean isHidden() {
            return this == HIDDEN;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson serializes the fields, so a field added to this class is parceled without changing
        // this method.
        dest.writeString(GSON.toJson(this));
    }

    public static final Creator<TimetableEntry> CREATOR = new Creator<TimetableEntry>() {
        @Override
        public TimetableEntry createFromParcel(Parcel source) {
            return GSON.fromJson(source.readString(), TimetableEntry.class);
        }

        @Override
        public TimetableEntry[] newArray(int size) {
            return new TimetableEntry[size];
        }
    };
}
