/*
 * Journey part that rides a TransportLine; its icon is the line's own drawable resource, and
 * equality adds the line to ListItem's same-class check.
 */
package app.galtador.ui;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import de.allavan.uptrade.android.core.EosApplication;

/**
 * A part of a journey that rides a line.
 */
public final class LineItem extends ListItem {

    private final TransportLine line;

    public LineItem(TransportLine line) {
        super((Owner) null);
        this.line = line;
    }

    public TransportLine getLine() {
        return line;
    }

    @Override
    public Drawable createDrawable(int iconSize, boolean border) {
        // Size and border are ignored; the drawable is loaded with the application context.
        return ContextCompat.getDrawable(EosApplication.getInstance(), line.getIconResource());
    }

    @Override
    public boolean equals(Object obj) {
        // super.equals has already required the same class, so the cast cannot fail.
        return super.equals(obj) && ObjectUtils.equal(line, ((LineItem) obj).line);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + ((line != null) ? line.hashCode() : 0);
    }
}
