/*
 * Shows one transit line as a list item: it holds a TransportLine, draws the line's icon resource
 * through the application context, and adds the line to the superclass's equality and hash.
 * writeToParcel writes the superclass state and then the line as JSON from TimetableEntry.GSON.
 * The private Parcel constructor, reached through CREATOR, reads them back in that same order, so
 * both must change together.
 */
package app.galtador.ui;

import android.graphics.drawable.Drawable;
import android.os.Parcel;

import androidx.core.content.ContextCompat;

import de.allavan.uptrade.android.core.EosApplication;

/**
 * A part of a journey that rides a line. Its line is parceled in the content server's JSON form.
 */
public final class LineItem extends ListItem {

    private final TransportLine line;

    public LineItem(TransportLine line) {
        super((Owner) null);
        this.line = line;
    }

    private LineItem(Parcel parcel) {
        super(parcel);
        this.line = TimetableEntry.GSON.fromJson(parcel.readString(), TransportLine.class);
    }

    public TransportLine getLine() {
        return line;
    }

    @Override
    public Drawable createDrawable(int iconSize, boolean border) {
        return ContextCompat.getDrawable(EosApplication.getInstance(), line.getIconResource());
    }

    @Override
    public boolean equals(Object obj) {
        // The cast to LineItem runs only when super.equals has already returned true, because &&
        // stops at the first false.
        return super.equals(obj) && ObjectUtils.equal(line, ((LineItem) obj).line);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + ((line != null) ? line.hashCode() : 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(TimetableEntry.GSON.toJson(line));
    }

    public static final Creator<LineItem> CREATOR = new Creator<LineItem>() {
        @Override
        public LineItem createFromParcel(Parcel source) {
            return new LineItem(source);
        }

        @Override
        public LineItem[] newArray(int size) {
            return new LineItem[size];
        }
    };
}
