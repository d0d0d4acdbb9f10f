/*
 * Displays a bitmap through a transform matrix that the user can drag, pinch-zoom, fling and
 * double-tap to zoom. Layout and new bitmaps call fitImageToView, which derives minScale and
 * maxScale from the image and view sizes and sets a centred starting scale. Touch events go to
 * handleTouchMove for drag and pinch, while the gesture detector starts animated zooms run by
 * ZoomRunnable, and a fast release starts a Scroller-driven FlingRunnable. Every change passes
 * through constrainMatrix, which keeps the scale within those bounds and the image edges from
 * moving past the view. Both runnables post themselves on the shared handler and write to the same
 * matrix.
 */
package de.allavan.uptrade.android.galtador.activity.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Scroller;

import app.galtador.ui.VelocityTracker;

public class ScrollImageView extends ImageView {
    private static final String TAG = ScrollImageView.class.getSimpleName();
    /**
     * Lowest value maxScale can take, even when the fitted minScale is small.
     */
    private static final float DEFAULT_MAX_SCALE = 1.5f;
    /**
     * Live image transform; only its scale and translation entries are read or clamped here.
     */
    Matrix matrix = new Matrix();
    /**
     * Copy of matrix taken whenever the pointer count changes; each move frame restarts from it,
     * so pinch and drag are measured from the baseline rather than added up frame by frame.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * 0 when idle and 1 during a drag or pinch; touch handling is skipped while it is 2.
     */
    private int mode = 0;
    private PointF pinchStart = new PointF();
    /**
     * Running sum of the midpoint jumps caused by pointers being added or lifted; subtracting it
     * keeps the velocity samples free of those jumps.
     */
    private PointF translation = new PointF();
    private PointF midPoint = new PointF();
    private PointF lastMidPoint = new PointF();
    /**
     * Any change from this count makes handleTouchMove take a new baseline.
     */
    private int lastPointerCount = 0;
    /**
     * Pointer spread at the baseline; the pinch factor is the current spread divided by this.
     */
    private float startSpacing = 0;
    final Handler handler = new Handler();
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureListener());
    FlingRunnable flinger = new FlingRunnable();
    ZoomRunnable zoomRunnable = new ZoomRunnable();
    Scroller scroller = new Scroller(getContext());
    public ZoomScroller zoomScroller = new ZoomScroller();
    private VelocityTracker velocityTracker = new VelocityTracker();
    private PointF imageSize = new PointF();
    private PointF viewSize = new PointF();
    float minScale = 1.0f;
    float maxScale = 1.5f;
    /**
     * laidOut is set after the first fit and lets later fits re-centre the image; initialized
     * stops the default fit from replacing a matrix already set, including one from
     * setMatrixValues.
     */
    private boolean laidOut;
    private boolean initialized = false;
    /**
     * Shared scratch array: getMatrixValues returns it and constrainMatrix overwrites it, so
     * callers must read the values before the next such call.
     */
    private float[] matrixValues = new float[9];
    public ScrollImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix.reset();
        setImageMatrix(matrix);
        // The MATRIX scale type makes the view draw with the matrix from setImageMatrix instead of
        // its own scaling.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // bm must not be null. The fit does nothing until the view has a nonzero size; onLayout
        // repeats it then.
        imageSize.x = bm.getWidth();
        imageSize.y = bm.getHeight();
        fitImageToView(getWidth(), getHeight());
    }

    /**
     * Reads only the x scale, which the scaling calls here set equal to the y scale.
     */
    public float getScale() {
        float[] values = getMatrixValues();
        return values[Matrix.MSCALE_X];
    }

    /**
     * Sums each pointer's distance from the midpoint and divides by the count minus one; two
     * pointers 100 px apart give (50 + 50) / 1 = 100, their real distance. With fewer than two
     * pointers it returns 0, and a null pf makes it compute the midpoint itself.
     */
    private static float pointerSpread(TouchPointers pointers, PointF pf) {
        float x,y,f = 0;
        int pCount = pointers.getPointerCount();
        if(pf == null) {
            pf = new PointF();
            computeMidpoint(pointers, pf);
        }
        if(pCount > 1) {
            for (int i = 0; i < pCount; i++) {
                x = (pointers.getX(i) - pf.x);
                y = (pointers.getY(i) - pf.y);
                f = (float) ((double)f + Math.sqrt(x * x + y * y));
            }
            f /= pCount - 1;
        }
        return f;
    }

    /**
     * Averages the pointer coordinates into pfResult; with no pointers it stores (0, 0).
     */
    private static void computeMidpoint(TouchPointers pointers, PointF pfResult) {
        float x,y;
        x = y = 0f;
        int pCount = pointers.getPointerCount();
        if(pCount != 0) {

            for (int i = 0; i < pCount; i++) {
                x += pointers.getX(i);
                y += pointers.getY(i);
            }
            x /= pCount;
            y /= pCount;
        }
        pfResult.set(x, y);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Refits only when the bounds changed, not on every layout pass.
        if(changed) {
            fitImageToView((right - left), ( bottom - top));
        }
    }

    /**
     * Example: a 1000x500 image in a 500x500 view gives scales 0.5 and 1.0; no side is smaller
     * than the view, so minScale = 1.0, maxScale = max(2.0, 1.5) = 2.0, and the start scale
     * max(1.0, min(1.5, 1)) = 1.0 is shifted by (-250, 0) to centre it. A 200x100 image in a
     * 400x400 view gives minScale = min(2, 4) = 2, maxScale = 4 and a start scale of 2.
     */
    private void fitImageToView(int width, int height) {
        if(width == 0 || height == 0)
            return;

        final float horizontalScale = width / imageSize.x;
        final float verticalScale = height / imageSize.y;


        // If the image is smaller than the view on either side, it must fit entirely; otherwise it
        // is scaled to fill the view on both sides.
        if(imageSize.x < width || imageSize.y < height) {

            minScale = Math.min(horizontalScale, verticalScale);
        }
        else {
            minScale = Math.max(horizontalScale, verticalScale);
        }
        maxScale = Math.max(minScale * 2, DEFAULT_MAX_SCALE);

        final float endScale = maxScale;
        // Midway between the bounds but no more than 1, and never below minScale.
        float newScale = Math.max(minScale, Math.min((endScale + minScale) / 2f, 1f));

        if(!initialized) {
            initialized = !initialized;
            matrix.setScale(newScale, newScale);
            matrix.postTranslate((width - (imageSize.x * newScale)) / 2, ( (height - (imageSize.y * newScale))) / 2);
        }
        else if(laidOut) {
            // On later size changes the image is shifted by half the size change to keep its
            // centre; a view growing from 400 to 600 px wide moves it 100 px right.
            matrix.postTranslate((width - viewSize.x) / 2, (height - viewSize.y) / 2);
        }
        // Stored before clamping, since clampTranslation takes its edge limits from viewSize.
        viewSize.x = width;
        viewSize.y = height;
        this.zoomScroller.setViewSize(width, height);
        constrainMatrix(matrix);
        setImageMatrix(matrix);
        laidOut = true;
    }

    /**
     * Writes a scale clamped to [minScale, maxScale] straight into the scale entries without
     * moving the translation, then clamps the translation. Returns true only when both axes had to
     * be clamped, which FlingRunnable uses to stop a fling.
     */
    final boolean constrainMatrix(final Matrix matrix) {
        float[] values = matrixValues;
        matrix.getValues(values);
        if(values[Matrix.MSCALE_X] > maxScale) {
            values[Matrix.MSCALE_X] = maxScale;
            values[Matrix.MSCALE_Y] = maxScale;
        }
        else if(values[Matrix.MSCALE_X] < minScale) {
            values[Matrix.MSCALE_X] = minScale;
            values[Matrix.MSCALE_Y] = minScale;
        }

        boolean result = clampTranslation(values);
        matrix.setValues(values);
        return result;
    }

    /**
     * Keeps each translation in [min(view - image * scale, 0), 0], so the near edge never moves
     * inside the view and, when the scaled image is larger, neither does the far edge. A 1000 px
     * wide image at scale 1 in a 500 px view gets the x range [-500, 0]; a smaller scaled image is
     * pinned at 0.
     */
    private boolean clampTranslation(final float[] values) {
        float scale = values[Matrix.MSCALE_X];
        boolean translateClamped1 = false;
        if(values[Matrix.MTRANS_X] > 0) {
            values[Matrix.MTRANS_X] = 0;
            translateClamped1 = true;
        }
        else {
            final float minTranslateX = Math.min(-((imageSize.x * scale) - viewSize.x), 0);
            if(values[Matrix.MTRANS_X] < minTranslateX) {
                values[Matrix.MTRANS_X] = minTranslateX;
                translateClamped1 = true;
            }
        }
        boolean translateClamped2 = false;
        if(values[Matrix.MTRANS_Y] > 0) {

            values[Matrix.MTRANS_Y] = 0;
            translateClamped2 = true;
        }
        else {
            final float minTranslateY = Math.min(-((imageSize.y * scale) - viewSize.y), 0);
            if(values[Matrix.MTRANS_Y] < minTranslateY) {
                values[Matrix.MTRANS_Y] = minTranslateY;
                translateClamped2 = true;
            }
        }
        return translateClamped1 && translateClamped2;
    }

    private void handleTouchMove(final TouchPointers ev) {
        int pCount = ev.getPointerCount();
        computeMidpoint(ev, midPoint);
        // A changed pointer count takes a new baseline: spread, saved matrix and pinch start are
        // retaken at the current midpoint, and the midpoint jump is added to translation.
        if(pCount != lastPointerCount) {
            startSpacing = pointerSpread(ev, midPoint);
            translation.x += (midPoint.x - lastMidPoint.x);
            translation.y += (midPoint.y - lastMidPoint.y);
            savedMatrix.set(matrix);
            pinchStart.set(midPoint);
            mode = 1;
            lastPointerCount = pCount;
        }
        // Midpoint with the jumps from pointer changes removed, used for the velocity samples.
        final float currRawX = midPoint.x - translation.x;
        final float currRawY = midPoint.y - translation.y;

        // On the final lift the gesture state resets, and a fling starts when the tracker's speed
        // exceeds 200.
        if((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            lastPointerCount = 0;
            lastMidPoint.set(0,0);
            translation.set(0, 0);
            mode = 0;

            velocityTracker.computeVelocity();
            final float vX = velocityTracker.getVelocityX();
            final float vY = velocityTracker.getVelocityY();
            if(Math.hypot(vX, vY) > 200) {
                flinger.fling(vX, vY);
            }
            velocityTracker.reset();
            return;
        }
        else {
            float scale = 1;
            float currSpacing = pointerSpread(ev, midPoint);
            // Restarting from savedMatrix makes getScale below return the baseline scale, not the
            // last frame's.
            matrix.set(savedMatrix);

            // startSpacing is 0 when the baseline had a single pointer, so a one-finger drag keeps
            // a factor of 1.
            if(startSpacing != 0) {
                scale = currSpacing / startSpacing;
            }
            final float scaleCurr = getScale();
            // Limits the factor to the scale bounds and moves startSpacing so that further
            // pinching continues from the limit: baseline scale 1, maxScale 2 and spreads of 100
            // then 300 give a factor of 3, cut to 2, and startSpacing becomes 150.
            if(scaleCurr * scale > maxScale) {
                scale = maxScale / scaleCurr;
                startSpacing = currSpacing / scale;
            }
            else if(scaleCurr * scale < minScale) {
                scale = minScale / scaleCurr;
                startSpacing = currSpacing / scale;
            }
            // Pans by how far the midpoint moved since the baseline, then scales about the current
            // midpoint.
            final float translateX = midPoint.x - pinchStart.x;
            final float translateY = midPoint.y - pinchStart.y;
            matrix.postTranslate(translateX, translateY);
            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
            constrainMatrix(matrix);
        }
        // The final lift returns earlier, so it adds no sample.
        velocityTracker.addSample(currRawX, currRawY, ev.getEventTime());
        lastMidPoint.set(midPoint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        TouchPointers touchPointers = TouchPointers.from(motionEvent);
        // Read before the gesture detector runs, so a zoom the detector starts for this same
        // event, such as a double tap, is not stopped at once by the branches below.
        boolean zoomRunning =  zoomRunnable.isRunning();
        gestureDetector.onTouchEvent(motionEvent);
        switch(touchPointers.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if(zoomRunning) {
                    zoomRunnable.setRunning(false);
                }
                if(mode != 2) {
                    flinger.setRunning(false);
                    handleTouchMove(touchPointers);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                if(mode != 2) {
                    handleTouchMove(touchPointers);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(zoomRunning) {
                    zoomRunnable.setRunning(false);
                }
                if(mode != 2) {
                    handleTouchMove(touchPointers);
                }
                break;
        }
        setImageMatrix(matrix);
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    float[] getMatrixValues() {
        matrix.getValues(matrixValues);
        return matrixValues;
    }

    public float getCurrentX() {
        return getTranslateX(getMatrixValues());
    }

    public static float getTranslateX(float[] values) {
        return values[Matrix.MTRANS_X];
    }

    public float getCurrentY() {
        return getTranslateY(getMatrixValues());
    }

    public static float getTranslateY(float[] values) {
        return values[Matrix.MTRANS_Y];
    }

    /**
     * Lowest allowed x translation, by the same formula as clampTranslation; 0 when the scaled
     * image is no wider than the view.
     */
    public float getMaxX() {
        return Math.min(-((imageSize.x * getScale()) - viewSize.x), 0);
    }

    public float getMaxY() {
        return Math.min(-((imageSize.y * getScale()) - viewSize.y), 0);
    }

    /**
     * Marks the view initialized so the first fit keeps these values instead of its default scale;
     * the values are not clamped here.
     */
    public void setMatrixValues(float[] matrixValues) {
        matrix.setValues(matrixValues);
        setImageMatrix(matrix);
        initialized = true;
    }

    /**
     * Animates a fling by following a Scroller and moving the matrix by each frame's change in
     * position.
     */
    final class FlingRunnable implements Runnable {
        private ScrollImageView owner = ScrollImageView.this;
        private boolean running = false;
        private long lastTime = 0L;
        private float lastY;
        private float lastX;

        /**
         * Acts only on a real state change: starting records the frame time and posts the first
         * frame, while stopping forces the scroller to finish so the next frame does nothing.
         */
        public final void setRunning(boolean running) {
            if(running != this.running) {
                this.running = running;
                if(running) {
                    lastTime = SystemClock.uptimeMillis();
                    this.owner.handler.post(this);
                }
                else {
                    owner.scroller.forceFinished(true);
                }
            }
        }

        public final void fling(final float xVel, final float yVel) {

            final float[] matrixValues = owner.getMatrixValues();
            this.lastX = getTranslateX(matrixValues);
            this.lastY = getTranslateY(matrixValues);
            // The scroller works in scroll offsets, the opposite sign of the image translation, so
            // position and velocity are negated; its bounds are left open because constrainMatrix
            // clamps each frame.
            owner.scroller.fling(
                    -((int)getTranslateX(matrixValues)),
                    -((int)getTranslateY(matrixValues)),
                    -((int)xVel),
                    -((int)yVel),
                    Integer.MIN_VALUE,
                    Integer.MAX_VALUE,
                    Integer.MIN_VALUE,
                    Integer.MAX_VALUE
            );
            owner.flinger.setRunning(true);
        }

        @Override
        public final void run() {
            if(owner.scroller.computeScrollOffset()) {
                final float currX = -owner.scroller.getCurrX();
                final float currY = -owner.scroller.getCurrY();
                final float translateX =  currX - lastX;
                final float translateY = currY - lastY;
                owner.matrix.postTranslate(translateX, translateY);
                this.lastX = currX;
                this.lastY = currY;
                // Ends the fling early once both axes have hit an edge.
                if(owner.constrainMatrix(owner.matrix)) {
                    owner.scroller.forceFinished(true);
                }
                owner.setImageMatrix(owner.matrix);
                if(!owner.scroller.isFinished()) {
                    final long now = SystemClock.uptimeMillis();
                    // Aims at one frame every 33 ms: if 10 ms passed since the last frame, the
                    // next is posted after 23 ms.
                    final long delay = (long)33 - (now - lastTime);
                    this.lastTime = now;
                    owner.handler.postDelayed(this, delay);
                }
            }
        }
    }

    /**
     * Turns single and double taps into animated zooms centred on the tap point.
     */
    final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private ScrollImageView owner;

        GestureListener() {
            super();
            this.owner = ScrollImageView.this;
        }

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            super.onSingleTapConfirmed(motionEvent);
            if(motionEvent.getPointerCount() == 1) {
                final float targetScale = owner.getScale();
                // Start and target are both the current scale.
                this.owner.zoomScroller.startZoom(targetScale, targetScale, motionEvent.getX(), motionEvent.getY());
                this.owner.zoomRunnable.setRunning(true);
                return true;
            }
            return false;
        }

        @Override
        public final boolean onDoubleTap(MotionEvent motionEvent) {
            super.onDoubleTap(motionEvent);
            if(motionEvent.getPointerCount() > 0) {
                float value;
                // Zooms in to maxScale unless the scale is already within 10 percent of the range
                // below it, and out to minScale otherwise: with bounds 1 and 2, scale 1.85 gives
                // 1.95 < 2 and zooms in, while scale 1.95 zooms out.
                if (owner.getScale() + ((this.owner.maxScale - this.owner.minScale) * 0.1f) < this.owner.maxScale) {
                    value = this.owner.maxScale;
                }
                else {
                    value = this.owner.minScale;
                }
                this.owner.zoomScroller.startZoom(this.owner.getScale(), value, motionEvent.getX(), motionEvent.getY());
                this.owner.zoomRunnable.setRunning(true);
                return  true;
            }
            return false;
        }
    }

    /**
     * Plays a ZoomScroller animation, rebuilding the matrix each frame from the one held when the
     * zoom started.
     */
    final class ZoomRunnable implements Runnable {
        private ScrollImageView owner = ScrollImageView.this;
        private boolean running = false;
        private Matrix startMatrix = new Matrix();

        ZoomRunnable() {
            super();
        }

        /**
         * The posted frame runs later from the handler's queue, so startMatrix has already been
         * copied when it runs.
         */
        public final void setRunning(boolean running) {
            if(running != this.running) {
                this.running = running;
                if(running) {
                    owner.handler.post(ZoomRunnable.this);
                    this.startMatrix.set(owner.matrix);
                }
                else {
                    // Stopping removes the queued frame and aborts the scroller.
                    owner.handler.removeCallbacks(ZoomRunnable.this);
                    owner.zoomScroller.abort();
                }
            }
        }

        public final boolean isRunning() {
            return this.running;
        }

        @Override
        public final void run() {
            if(owner.zoomScroller.computeZoom()) {
                // The scroller's current scale and translation are applied to the start matrix,
                // not added to the last frame's result.
                owner.matrix.set(this.startMatrix);
                owner.setImageMatrix(owner.matrix);
                final float currScale = owner.zoomScroller.getCurrentScale();
                owner.matrix.postScale(currScale, currScale, owner.zoomScroller.getFocusX(), owner.zoomScroller.getFocusY());
                owner.matrix.postTranslate(owner.zoomScroller.getTranslateX(), owner.zoomScroller.getTranslateY());
                owner.constrainMatrix(owner.matrix);
                owner.setImageMatrix(owner.matrix);
                if(!owner.zoomScroller.isFinished()) {
                    owner.handler.post(this);
                    return;
                }
            }
            // Reached when the scroller has no step left or has finished; clearing the flag lets a
            // later setRunning(true) start a new zoom.
            this.running = false;
        }
    }
}
