/*
 * Builds ReplacementSpans that paint a text range as a coloured label. The style is a mutable
 * holder of colours plus padding and radius scaled by screen density; createSpan copies the
 * current values into an immutable LabelSpan, so one style can be reset and reused for many spans.
 * The span widens the text by the padding on both sides, fills a rounded box of the background
 * colour over the full line height, then draws the text in the foreground colour.
 */
package app.galtador.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws a line name as text the way a line icon shows it: in the line's text colour on a rounded
 * box of its background colour. Set label and colours, then create a span for the text.
 */
public final class LineLabelStyle {

    private final float padding;
    private final float radius;
    private String label;
    private int background;
    private int foreground;

    public LineLabelStyle(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Padding and radius are dp values turned into pixels: at density 2 they are 8 and 6 px.
        this.padding = 4 * density;
        this.radius = 3 * density;
        reset();
    }

    /**
     * Back to no label and the default line colours.
     */
    public void reset() {
        this.label = "";
        this.background = ReportStop.DEFAULT_BACKGROUND;
        this.foreground = ReportStop.DEFAULT_FOREGROUND;
    }

    public void setLabel(String label) {
        this.label = (label != null) ? label : "";
    }

    public void setBackground(int color) {
        this.background = color;
    }

    public void setForeground(int color) {
        this.foreground = color;
    }

    /**
     * A span with the current colours; later changes to this style do not change it.
     */
    public LabelSpan createSpan() {
        return new LabelSpan(this.background, this.foreground, this.padding, this.radius);
    }

    /**
     * Draws the text it covers on a rounded box.
     */
    public static final class LabelSpan extends ReplacementSpan {
        private final int background;
        private final int foreground;
        private final float padding;
        private final float radius;
        private final RectF box = new RectF();

        LabelSpan(int background, int foreground, float padding, float radius) {
            this.background = background;
            this.foreground = foreground;
            this.padding = padding;
            this.radius = radius;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Width is the measured text plus padding on each side, rounded; 40.3 px of text with
            // 8 px padding gives 56.3, reported as 56.
            return Math.round(paint.measureText(text, start, end) + 2 * padding);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                         Paint paint) {
            // The paint is shared with the rest of the text, so its colour is saved here and
            // restored at the end.
            int color = paint.getColor();
            // The box runs from the line's top to its bottom, and its width equals getSize's
            // before rounding.
            box.set(x, top, x + paint.measureText(text, start, end) + 2 * padding, bottom);
            paint.setColor(background);
            canvas.drawRoundRect(box, radius, radius, paint);
            paint.setColor(foreground);
            // The text starts one padding in from the box's left edge, on the line's baseline y.
            canvas.drawText(text, start, end, x + padding, y, paint);
            paint.setColor(color);
        }
    }
}
