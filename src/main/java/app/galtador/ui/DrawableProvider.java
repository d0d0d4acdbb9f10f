/*
 * Builds and caches the MapIcon of a line: setStop or load chooses the line, and getIcon or
 * getResult returns its icon, creating it on first request. createIcon picks one of three forms
 * from the line's name and colours, and LabelDrawable paints the coloured label, sized from the
 * display density and a 13sp text. The cache lives as long as the provider and is never cleared,
 * so a line whose key is equal to an earlier one gets the earlier icon.
 */
package app.galtador.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.ArrayMap;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

/**
 * Makes the icon ({@link MapIcon}) of a line: set the line, then ask for the icon. A line with a
 * name and colours gets a label drawn in its colours; a line with a name but no colours gets the
 * fallback drawable; a line without a name gets a hidden, empty icon. Icons are kept per line, so
 * a provider reused across rows draws each line once.
 */
public final class DrawableProvider {

    private final Context context;
    /**
     * Keyed by ReportStop, so lookups rely on that class's equals and hashCode.
     */
    private final ArrayMap<ReportStop, MapIcon> icons = new ArrayMap<>();
    private ReportStop stop;

    public DrawableProvider(Context context) {
        this.context = context;
    }

    public void setStop(ReportStop stop) {
        this.stop = stop;
    }

    /**
     * Same as setStop.
     */
    public void load(ReportStop stop) {
        setStop(stop);
    }

    /**
     * The icon of the line set last.
     */
    public MapIcon getIcon() {
        // With no line set, a new empty ReportStop is looked up and built like any other line.
        ReportStop stop = (this.stop != null) ? this.stop : new ReportStop();
        MapIcon icon = icons.get(stop);
        if (icon == null) {
            icon = createIcon(stop);
            icons.put(stop, icon);
        }
        return icon;
    }

    /**
     * Same as getIcon.
     */
    public MapIcon getResult() {
        return getIcon();
    }

    private MapIcon createIcon(ReportStop stop) {
        String name = stop.getName();
        if (!TextHelper.hasText(name)) {
            // Colour 0 is fully transparent, so this icon draws nothing.
            return new MapIcon(new ColorDrawable(0), "", false, true, true);
        }
        if (!stop.hasColors()) {
            return new MapIcon(ContextCompat.getDrawable(context, R.drawable.ic_line_fallback), name, false, true, false);
        }
        // density converts dp sizes to pixels for padding and height; applyDimension turns 13sp
        // into pixels and follows the user's font scale.
        float density = context.getResources().getDisplayMetrics().density;
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                context.getResources().getDisplayMetrics());
        return new MapIcon(new LabelDrawable(name, stop.getBackgroundColor(), stop.getTextColor(), textSize, density),
                name + "|" + stop.getBackgroundColor() + "|" + stop.getTextColor(), true, false, false);
    }

    /**
     * The line name in its text colour on a rounded box of its background colour.
     */
    static final class LabelDrawable extends Drawable {
        private final String label;
        private final int background;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float padding;
        private final float radius;
        private final int width;
        private final int height;
        private final RectF box = new RectF();

        LabelDrawable(String label, int background, int foreground, float textSize, float density) {
            this.label = label;
            this.background = background;
            this.paint.setTextSize(textSize);
            this.paint.setFakeBoldText(true);
            this.paint.setColor(foreground);
            // Example at density 2: padding 12 px, radius 8 px, height 48 px; a label measuring 30
            // px gets width 54, one measuring 10 px gets 48, since the box is never narrower than
            // it is tall.
            this.padding = 6 * density;
            this.radius = 4 * density;
            this.height = Math.round(24 * density);
            this.width = Math.max(this.height, Math.round(paint.measureText(label) + 2 * padding));
        }

        @Override
        public void draw(Canvas canvas) {
            box.set(getBounds());
            // The paint holds the text colour between draws; it is switched to the background for
            // the box and then back, so the text keeps its colour.
            int foreground = paint.getColor();
            paint.setColor(background);
            canvas.drawRoundRect(box, radius, radius, paint);
            paint.setColor(foreground);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float x = box.centerX() - paint.measureText(label) / 2;
            // ascent is negative and descent positive, so subtracting half their sum puts the
            // middle of the glyphs on the box centre.
            float y = box.centerY() - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(label, x, y, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return width;
        }

        @Override
        public int getIntrinsicHeight() {
            return height;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
