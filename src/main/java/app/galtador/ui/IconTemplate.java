/*
 * Loads the JSON text of an icon template through the inherited loader, keeps it as the source and
 * works on a copy. The order is load, then replace for each placeholder, then build; reset returns
 * to the source text for the next colours. build reads the shape, fill, stroke, strokeWidth and
 * size keys into a GradientDrawable, scaling widths and size by the screen density. Any parse,
 * type or colour error comes out as a ModelException.
 */
package app.galtador.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * An icon template of the content server: a JSON shape, e.g.
 * {"shape": "oval", "fill": "{bg_color}", "stroke": "{icon_color}", "strokeWidth": 2, "size": 24},
 * whose placeholders are replaced before the icon is built. The loaded text is kept in the cache
 * when one is set.
 */
public final class IconTemplate extends CachedLoader<String> {

    private final Context context;
    /**
     * Set by load before the inherited load runs, because key() reads it.
     */
    private String url;
    /**
     * The text as fetched; replace never changes it.
     */
    private String source;
    /**
     * Working copy; it stays null until load has run, so replace and build need load first.
     */
    private String text;

    public IconTemplate(Context context) {
        this.context = context;
    }

    /**
     * Loads the template; runs off the main thread.
     */
    public void load(String templateUrl) throws MenuLoadException {
        this.url = templateUrl;
        try {
            // url must already be set here, since key() reads it.
            this.source = load();
        } catch (UncheckedIOException e) {
            throw new MenuLoadException("cannot load the icon template " + templateUrl, e);
        }
        // A new load also drops any earlier replacements.
        reset();
    }

    /**
     * Back to the loaded text, before any replace.
     */
    public void reset() {
        this.text = source;
    }

    public void replace(String placeholder, String value) {
        // Replaces every occurrence; a placeholder that does not occur leaves the text unchanged.
        text = text.replace(placeholder, value);
    }

    public Object build() throws ModelException {
        try {
            JsonObject shape = JsonParser.parseString(text).getAsJsonObject();
            GradientDrawable drawable = new GradientDrawable();
            // Any shape other than "oval", and a missing shape key, give a rectangle.
            drawable.setShape("oval".equals(shape.has("shape") ? shape.get("shape").getAsString() : null)
                    ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            float density = context.getResources().getDisplayMetrics().density;
            if (shape.has("fill")) {
                // Color.parseColor throws IllegalArgumentException for a colour it cannot read,
                // such as a placeholder left unreplaced; the catch below turns that into a
                // ModelException.
                drawable.setColor(Color.parseColor(shape.get("fill").getAsString()));
            }
            if (shape.has("stroke")) {
                // strokeWidth and size are in dp: at density 2.0 a width of 2 gives a 4 px stroke.
                int width = shape.has("strokeWidth") ? shape.get("strokeWidth").getAsInt() : 1;
                drawable.setStroke(Math.round(width * density), Color.parseColor(shape.get("stroke").getAsString()));
            }
            // The default is 24 dp; at density 1.5 the drawable is 36 × 36 px.
            int size = Math.round((shape.has("size") ? shape.get("size").getAsInt() : 24) * density);
            drawable.setSize(size, size);
            return (Drawable) drawable;
        } catch (JsonParseException | IllegalStateException | IllegalArgumentException e) {
            throw new ModelException(e);
        }
    }

    @Override
    public CacheKey<String> key() {
        return new UrlKey(url);
    }

    @Override
    protected String fetch(CacheKey<String> key) {
        try {
            // Reads the URL held in the key, not the field, so the text matches the entry it is
            // cached under.
            return ContentClient.getText(((UrlKey) key).url);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static final class UrlKey extends CacheKey<String> {
        private final String url;

        UrlKey(String url) {
            this.url = url;
        }

        @Override
        public CacheKey<String> next() {
            return this;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof UrlKey && ObjectUtils.equal(url, ((UrlKey) obj).url);
        }

        @Override
        public int hashCode() {
            // A null URL hashes to 0.
            return (url != null) ? url.hashCode() : 0;
        }
    }
}
