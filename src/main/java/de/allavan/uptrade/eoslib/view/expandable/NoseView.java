/*
 * Draws a downward-pointing triangle hanging from the top edge of the view, over a background fill
 * and with an outline. The constructor reads colors, anchor, margin and angle from styled
 * attributes, and setAngle derives the tangent of the half angle. A layout change recomputes the
 * tip position and the cached path. onDraw fills the background, fills the triangle, then draws a
 * translucent outline one pixel lower and a solid one on top. The color setters only store values,
 * which take effect on the next draw.
 */
package de.allavan.uptrade.eoslib.view.expandable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.galtador.ui.Diagnostics;
import app.galtador.ui.R;

/**
 * Expandable List Nose View.
 * Draw the little triangles.
 */
@Deprecated
public class NoseView extends View {
    private static final String TAG = NoseView.class.getSimpleName();


    private Paint paint; /**< the paint object, in case we have to draw again */
    private int angle = 100;                                /**< opening angle of the nose in degrees */
    /**
     * The constructor always passes the angle through setAngle, so this value is recomputed before
     * any drawing.
     */
    private double tangent = 1.0;                            /**< = Math.tan(angle / 2 * (PI / 180)) */
    private int anchor = 0;                                /**< 1 left, 2 right, otherwise centered */
    /**
     * Pixels from the left or right edge; when centered, it shifts the tip to the right.
     */
    private float anchorMargin = 0;                /**< measured in pixel */
    private int bottomColor;                        /**< background color */
    private int lineColor;                        /**< outline color */
    private int noseColor;

    /**     Cache the triangle shape */
    private Path trianglePath;

    /**     Middle of the triangle shape */
    private float center;

    private boolean noseEnabled;

    /**
     * Expandable List Nose View.
     * It reads its colors, anchor and angle from the attributes.
     *
     * @param context The current context.
     * @param attrs   For setting the colors, anchor and angle.
     */
    public NoseView(final Context context, final AttributeSet attrs) {
        // Delegates to the private constructor, whose byte argument is not read.
        this(context, attrs, (byte) 0);
    }

    /**
     * Expandable List Nose View.
     * It reads its colors, anchor and angle from the attributes.
     *
     * @param context The current context.
     * @param attrs   For setting the colors, anchor and angle.
     */
    private NoseView(final Context context, final AttributeSet attrs, byte nothing) {
        super(context, attrs, 0);

        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);

        final TypedArray appearance = context.obtainStyledAttributes(attrs, R.styleable.ExpandableNoseView);
        context.getResources();
        // A missing color attribute defaults to 0, which is fully transparent.
        this.bottomColor = appearance.getColor(R.styleable.ExpandableNoseView_bottomColor, 0);
        this.noseColor = appearance.getColor(R.styleable.ExpandableNoseView_noseColor, 0);
        this.lineColor = appearance.getColor(R.styleable.ExpandableNoseView_lineColor, 0);

        /* anchor and margin of the nose tip */
        this.anchorMargin = appearance.getDimension(R.styleable.ExpandableNoseView_anchorMargin, this.anchorMargin);
        this.anchor = appearance.getInt(R.styleable.ExpandableNoseView_anchor, this.anchor);
        // Going through setAngle keeps the tangent in step; the default 100 gives tan 50°, about
        // 1.19.
        this.setAngle(appearance.getInt(R.styleable.ExpandableNoseView_angle, this.angle));
    }

    public void setNoseEnabled(boolean noseEnabled) {
        this.noseEnabled = noseEnabled;
    }

    public void setNoseColor(final int color) {
        this.noseColor = color;
    }

    public int getNoseColor() {
        return this.noseColor;
    }

    public void setLineColor(final int color) {
        this.lineColor = color;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setBottomColor(final int color) {
        this.bottomColor = color;
    }

    public int getBottomColor() {
        return bottomColor;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only a bounds change rebuilds the path; onDraw covers the case where none happened yet.
        if (changed)
            this.updateTrianglePosition();
    }

    private void updateTrianglePosition() {
        final int width = this.getWidth();

        // Example: width 200 and margin 10 give a tip at 10 when left, at 190 when right and at
        // 110 when centered.
        switch (this.anchor) {
            case 1: /* left */
                this.center = anchorMargin;
                break;
            case 2: /* right */
                this.center = width - anchorMargin;
                break;
            default:
                this.center = anchorMargin + width / 2f;
                break;
        }

        // The path is sized from the current height, so a height change also needs a new layout
        // pass.
        this.trianglePath = this.createTrianglePath(this.getHeight(), this.center);
        new StringBuilder().append("updateTrianglePosition: center=")
                .append(this.center).append(" anchor=")
                .append(this.anchor).append(" margin=")
                .append(this.anchorMargin).append(" width=")
                .append(width).append(" width=")
                .append(width);
        Diagnostics.trace();
    }

    /**
     * Fill with the bottom color, then draw the nose and its outline.
     *
     * @param canvas canvas the RECTANGULAR canvas
     */
    @Override
    protected void onDraw(final Canvas canvas) {

        /* the path is not built yet if no layout change happened */
        if (null == this.trianglePath) {
            this.updateTrianglePosition();
        }

        // The background covers the whole view first, and the triangle is painted over it.
        canvas.drawColor(bottomColor);
        this.paint.setColor(noseColor);
        canvas.drawPath(this.trianglePath, this.paint);

        // The stroke width is saved and restored at the end; width 0 draws hairlines one pixel
        // wide.
        final float tmpWidth = this.paint.getStrokeWidth();
        this.paint.setStrokeWidth(0);

        final int height = this.getHeight();
        final int width = this.getWidth();
        final float cX = this.center;
        // Half the triangle's top width, e.g. height 20 with tangent 1.19 gives about 23.8 pixels
        // on each side of the tip.
        final float tanH = (float) this.tangent * height;
        final float nY = height - 1;

        /* translucent outline one pixel below */
        this.paint.setColor((lineColor & 0x00FFFFFF) | 0x88000000);

        // Shadow pass, one pixel down: the top edge up to the triangle, then the left side down to
        // the tip.
        canvas.drawLine(0, 1, cX - tanH, 1, this.paint);
        canvas.drawLine(cX - tanH, 1, cX, nY + 1, this.paint);

        canvas.drawLine(cX, height, cX + tanH, 1, this.paint);
        canvas.drawLine(cX + tanH, 1, width, 1, this.paint);

        /* solid outline */
        this.paint.setColor(lineColor);
        // Solid pass on row 0, tracing the same shape as the shadow.
        canvas.drawLine(0, 0, cX - tanH, 0, this.paint);
        canvas.drawLine(cX - tanH, 0, cX, nY, this.paint);

        canvas.drawLine(cX, height, cX + tanH, 0, this.paint);
        canvas.drawLine(cX + tanH, 0, width, 0, this.paint);

        this.paint.setStrokeWidth(tmpWidth);
    }

    /**
     * Create the triangle path of the nose.
     * The half width follows from the tangent of the half angle.
     *
     * @param height scale the element to the height
     * @param center horizontal position of the tip
     * @return the closed triangle path
     */
    private Path createTrianglePath(final float height, final float center) {
        final Path chordal = new Path();
        /* tan(a) = opposite(b) / adjacent(a) <=> opposite(b) = tan(a) * adjacent(a) */
        final float nHalf = (float) this.tangent * height;

        // Starts at the top-left corner, goes down to the tip and up to the top-right corner, then
        // back to the start to close the shape.
        chordal.moveTo(center - nHalf, 0);
        chordal.lineTo(center, height - 1); /* shrink by one for the contour */
        chordal.lineTo(center + nHalf, 0);
        chordal.lineTo(center - nHalf, 0);

        return chordal;
    }

    /**
     * The angle.
     * In degrees, not in radians.
     *
     * @return the angle in degrees
     */
    public int getAngle() {
        return angle;
    }

    /**
     * Set the angle.
     * Make sure to re-define the element size after calling this.
     *
     * @param angle in degrees, not in radians
     */
    public void setAngle(final int angle) {
        // abs and modulo keep the angle within 0 to 179, e.g. -200 becomes 20, and 180 becomes 0,
        // which gives a zero-width triangle.
        this.angle = Math.abs(angle) % 180;
        // Halves the angle and converts it to radians, e.g. 100 becomes about 0.873 rad, with a
        // tangent of about 1.19.
        this.tangent = Math.tan(this.angle / 180d / 2 * Math.PI);
    }

}
