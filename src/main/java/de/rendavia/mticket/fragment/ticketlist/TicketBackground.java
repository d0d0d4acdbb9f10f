package de.rendavia.mticket.fragment.ticketlist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.galtador.ui.R;

/**
 * A RelativeLayout with a non-symmetrical shadow for ticket rendering.
 * It draws a card-like shadow background using the specified
 * values for cardShadowWidth (sides and top) and cardShadowBottom (for the bottom).
 */
public class TicketBackground extends RelativeLayout {

    /**
     * the paint for the shadow
     */
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * the width of the blur radius
     */
    private int blurRadius = 0;
    /**
     * the size of the shadow around the inner card view
     */
    private int cardShadowWidth = 0;
    /**
     * a cutout on the left side of the card
     */
    private int leftCutout = 0;
    /**
     * a cutout on the right side of the card
     */
    private int rightCutout = 0;
    /**
     * the size of the shadow under the card
     */
    private int cardShadowBottom = 0;
    /**
     * the height of the status area
     */
    private int statusAreaHeight;
    /**
     * radius of the arc cut into the left side of the card
     */
    private int cornerRadius;
    /**
     * The bitmap holding the blurred shadow.
     */
    private Bitmap hardware;

    /**
     * The canvas drawing into the shadow bitmap.
     */
    private Canvas hardwareCanvas;
    /**
     * Outline of the shadow shape, rebuilt on every redraw.
     */
    private Path hardwarePath;


    /**
     * No attributes are read here, so the shadow sizes keep their default of 0.
     */
    public TicketBackground(Context context) {
        super(context);
        this.initPaint();
    }

    public TicketBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this call the shadow bitmap would never be
        // painted.
        setWillNotDraw(false);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TicketBackground, 0, 0);

        try {
            // Dimensions are truncated to whole pixels. A missing attribute gives 1 px.
            this.cardShadowWidth = (int) a.getDimension(R.styleable.TicketBackground_cardShadowWidth, 1);
            this.cardShadowBottom = (int) a.getDimension(R.styleable.TicketBackground_cardShadowBottom, 1);
            this.statusAreaHeight = (int) a.getDimension(R.styleable.TicketBackground_statusAreaHeight, 1);
        } finally {
            a.recycle();
        }

        // Must run after the attributes are read, because it copies cardShadowWidth into the
        // cutouts and the blur radius.
        this.initPaint();
    }

    /**
     * Redraws the blurred shadow into the bitmap buffer.
     */
    public void redrawBackground() {
        int width = this.getWidth();
        int height = this.getHeight();

        // Before layout the width or height is 0, so no bitmap is made and any earlier one is
        // kept. The path is still built but drawn only when a canvas exists.
        if ((width * height) > 0) {
            // One byte per pixel holds only opacity, which matches the U8 element used for the
            // blur.
            this.hardware = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
            this.hardwareCanvas = new Canvas(this.hardware);
        }

        float t = this.cardShadowWidth;

        // foot left
        float fl = this.leftCutout - t / 3f;
        // Example: height 200, cardShadowBottom 12, t 6 gives fh = 200 - 12 + 4 = 192, and fl = 6
        // - 2 = 4 when leftCutout is 6.
        float fh = this.getHeight() - this.cardShadowBottom + t / 1.5f;

        // foot right
        float fwr = this.getWidth() - this.rightCutout + t / 3f;

        // arc bottom
        float abR = this.cornerRadius;
        // vertical center of the arc
        float abc = (this.getHeight() - this.statusAreaHeight - this.cardShadowWidth - this.cardShadowBottom) / 2f + this.cardShadowWidth;
        // Example: height 200, statusAreaHeight 40, cardShadowWidth 6, cardShadowBottom 12 gives
        // abc = (200 - 40 - 6 - 12) / 2 + 6 = 77.
        float abt = abR + t / 1.5f + abc;

        this.hardwarePath = new Path();
        this.hardwarePath.reset();
        this.hardwarePath.moveTo(fl, t);
        this.hardwarePath.lineTo(fwr, t);
        this.hardwarePath.lineTo(fwr, fh);
        this.hardwarePath.lineTo(fl, fh);
        this.hardwarePath.lineTo(fl, abt);
        RectF arc = new RectF(
                /*left ==*/(int) (fl - this.cornerRadius),
                /*top ==*/(int) (abc - abR + t / 1.5f),
                /*right ==*/(int) (this.cornerRadius + fl),
                /*bottom ==*/(int) (abt)
        );
        // Starts at the bottom of the oval and sweeps -180° through its rightmost point to the
        // top. The half circle therefore bulges into the card, cutting a notch into the left edge.
        this.hardwarePath.arcTo(arc, 90, -180, false);
        this.hardwarePath.lineTo(fl, t);
        this.hardwarePath.close();


        if (this.hardwareCanvas != null) {
            this.hardwareCanvas.drawPath(hardwarePath, this.shadowPaint);
            RenderScript rs = RenderScript.create(getContext());
            final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8(rs));
            Allocation tmpIn = Allocation.createFromBitmap(rs, this.hardware);
            Allocation tmpFiltered = Allocation.createTyped(rs, tmpIn.getType());
            // The blur intrinsic accepts radii in (0, 25]. Outside that range the intrinsic's
            // default radius is kept.
            if (this.blurRadius > 0 && this.blurRadius <= 25) {
                theIntrinsic.setRadius(this.blurRadius);
            }
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpFiltered);
            // The blurred result overwrites the shadow bitmap in place.
            tmpFiltered.copyTo(this.hardware);
            tmpIn.destroy();
            tmpFiltered.destroy();
            theIntrinsic.destroy();
            rs.destroy();
        }
    }

    /**
     * Initializes the shadow paint and some layout values,
     * then redraws the shadow.
     */
    public void initPaint() {
        // SRC_IN with black draws the path in black whatever the paint colour is, keeping only its
        // coverage.
        this.shadowPaint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
        this.shadowPaint.setAlpha(51); // ~20%
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.leftCutout = this.cardShadowWidth;
        this.rightCutout = this.cardShadowWidth;
        // 16.5 dp in pixels; for example, density 2.0 gives 33 px.
        this.cornerRadius = (int) (16.5f * this.getContext().getResources().getDisplayMetrics().density);
        this.blurRadius = this.cardShadowWidth;

        // try to render
        this.redrawBackground();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.hardware != null) {
            canvas.drawBitmap(this.hardware, 0, 0, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Every size change allocates a new bitmap and blurs it again.
        this.redrawBackground();
    }
}
