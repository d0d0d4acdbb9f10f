/*
 * Value holder for a line icon. Equality and hash use the key plus the fallback and hidden flags,
 * but not the drawable or lineName, so icons with the same key and kind are equal even when their
 * drawables are distinct objects. key must not be null, because equals and hashCode call it
 * directly.
 */
package app.galtador.ui;

import android.graphics.drawable.Drawable;

/**
 * The icon of a line, as {@link DrawableProvider} makes it: a label with the line's name in its
 * colours, a fallback drawable for a line without colours (the name is then shown as text), or
 * a hidden icon for a line without a name. Icons of the same line and kind are equal, so a list
 * shows each once.
 */
public final class MapIcon {

    private final Drawable drawable;
    private final String key;
    private final boolean lineName;
    private final boolean fallback;
    private final boolean hidden;

    MapIcon(Drawable drawable, String key, boolean lineName, boolean fallback, boolean hidden) {
        this.drawable = drawable;
        this.key = key;
        this.lineName = lineName;
        this.fallback = fallback;
        this.hidden = hidden;
    }

    public Drawable getDrawable() {
        return this.drawable;
    }

    /**
     * @return whether the drawable shows the line's name
     */
    public boolean containsLineName() {
        return this.lineName;
    }

    public boolean isFallback() {
        return this.fallback;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof MapIcon)) return false;
        MapIcon other = (MapIcon) obj;
        return this.key.equals(other.key) && this.fallback == other.fallback && this.hidden == other.hidden;
    }

    @Override
    public int hashCode() {
        // The two flags go into the low bits: a key hash of 5 with fallback set and hidden clear
        // gives 5 * 4 + 2 = 22.
        return this.key.hashCode() * 4 + (this.fallback ? 2 : 0) + (this.hidden ? 1 : 0);
    }
}
