/*
 * Holds a webcam's URL, title and last downloaded image. Equality and hashing use only the URL, so
 * a copy carrying a new image still equals its source entry.
 */
package app.galtador.ui;

import android.graphics.drawable.BitmapDrawable;

public final class Webcam {
    private String url;
    private CharSequence title;
    private BitmapDrawable image;

    /**
     * Copies all three fields, and the image reference is shared rather than duplicated.
     */
    public Webcam(final Webcam copy) {
        super();
        this.url = copy.url;
        this.title = copy.title;
        this.image = copy.image;
    }

    public Webcam(final String url, final CharSequence title) {
        super();
        this.url = url;
        this.title = title;
    }

    public final String getUrl() {
        return url;
    }

    public final CharSequence getTitle() {
        return title;
    }

    public final void setImage(BitmapDrawable image) {
        this.image = image;
    }

    public final BitmapDrawable getImage() {
        return image;
    }

    @Override
    public final int hashCode() {
        // Only the URL feeds the hash, matching equals; a null URL hashes to 31.
        return 31 + ((url == null) ? 0 : url.hashCode());
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj == this)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final Webcam other = (Webcam) obj;
        if (!ObjectUtils.equal(this.url, other.url))
            return false;
        return true;
    }
}
