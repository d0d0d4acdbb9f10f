/*
 * Combines two drawable resources into a LayerDrawable: the background below, and above it a
 * symbol picked from the option's type, inset from the edges. Callers set the option and
 * background first, then call build, which goes through the inherited load, for which this class
 * supplies key() and fetch(). The key holds only the symbol resource, background, inset and mode,
 * so points of the same type share one built icon.
 */
package app.galtador.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

/**
 * Builds the icon of a point: the point's symbol (station, position or name) on a background
 * chosen by {@link MapIconStyles}. Built icons are kept in the cache when one is set.
 */
public final class IconSink extends CachedLoader<Drawable> {

    private final Context context;
    /**
     * May be null; the icon then shows the name symbol and the view gets no description.
     */
    private RouteOption option;
    private int background;
    private float inset;
    private int mode;

    public IconSink(Context context) {
        this.context = context;
    }

    public void setOption(RouteOption option) {
        this.option = option;
    }

    /**
     * The background drawable and how the symbol sits on it: inset by the given fraction of its
     * size (mode 0), or inside the background's own padding, as a nine-patch sign has (mode 1).
     */
    public void setBackground(int background, float inset, int mode) {
        this.background = background;
        this.inset = inset;
        this.mode = mode;
    }

    /**
     * The view the icon is built for; it is described by the point's name.
     */
    public void into(ImageView view) {
        // Only the description is set here; the drawable itself comes from build.
        view.setContentDescription((option != null) ? option.getName() : null);
    }

    public Object build() {
        Drawable icon = load();
        // A cached drawable is shared, so a new instance from its constant state keeps each view's
        // bounds and state apart; a drawable without a constant state is returned as it is.
        Drawable.ConstantState state = icon.getConstantState();
        return (state != null) ? state.newDrawable(context.getResources()) : icon;
    }

    /**
     * A null option and every type other than station or location fall back to the name symbol.
     */
    private static int symbolOf(RouteOption option) {
        if (option == null) {
            return R.drawable.ic_point_name;
        }
        switch (option.getType()) {
            case RouteOption.TYPE_STATION:
                return R.drawable.ic_stop;
            case RouteOption.TYPE_LOCATION:
                return R.drawable.ic_point_address;
            default:
                return R.drawable.ic_point_name;
        }
    }

    @Override
    public CacheKey<Drawable> key() {
        // The key holds the chosen symbol resource, not the option, so all stations share one
        // cache entry.
        return new IconKey(symbolOf(option), background, inset, mode);
    }

    @Override
    protected Drawable fetch(CacheKey<Drawable> cacheKey) {
        IconKey key = (IconKey) cacheKey;
        // Resources are taken from the key, not from the fields, so the icon always matches the
        // key it is cached under, even if the setters were called again.
        Drawable back = ContextCompat.getDrawable(context, key.background);
        Drawable symbol = ContextCompat.getDrawable(context, key.symbol);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{back, symbol});
        Rect padding = new Rect();
        // Mode 1 falls back to the fractional inset when the background reports no padding, since
        // getPadding returns false then.
        if (key.mode == 1 && back.getPadding(padding)) {
            layers.setLayerInset(1, padding.left, padding.top, padding.right, padding.bottom);
        } else {
            // Example: background 48 px wide, symbol 32 px, inset 0.125: d = round(48 × 0.125) =
            // 6, so the symbol is inset 6 px on each side.
            int width = Math.max(back.getIntrinsicWidth(), symbol.getIntrinsicWidth());
            int d = Math.round(width * key.inset);
            layers.setLayerInset(1, d, d, d, d);
        }
        return layers;
    }

    private static final class IconKey extends CacheKey<Drawable> {
        private final int symbol;
        private final int background;
        private final float inset;
        private final int mode;

        IconKey(int symbol, int background, float inset, int mode) {
            this.symbol = symbol;
            this.background = background;
            this.inset = inset;
            this.mode = mode;
        }

        @Override
        public CacheKey<Drawable> next() {
            return this;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof IconKey)) return false;
            IconKey other = (IconKey) obj;
            // All four values must match; hashCode mixes the same four values, so equal keys hash
            // alike.
            return symbol == other.symbol && background == other.background
                    && inset == other.inset && mode == other.mode;
        }

        @Override
        public int hashCode() {
            return ((symbol * 31 + background) * 31 + Float.floatToIntBits(inset)) * 31 + mode;
        }
    }
}
