/*
 * Animation state for a zoom that is advanced by polling. startZoom records the scales, the focus
 * and the start time; each frame then calls computeZoom and reads the scale and translation
 * getters. setViewSize has to be called first, because the translation moves the focus toward half
 * the view size.
 */
package de.allavan.uptrade.android.galtador.activity.maps;

import android.os.SystemClock;

/**
 * Computes an animated zoom about a focus point, like {@link android.widget.Scroller} does for a
 * scroll: from a start scale to an end scale, while the focus moves to the middle of the view.
 * The scale it gives is relative to the start ({@code current / from}); the translation is the
 * part of the way from the focus to the view's middle covered so far. The animation takes
 * {@link #DURATION} ms, and at most {@link #MAX_FRAMES} frames when frames come slower than that.
 */
public final class ZoomScroller {

   static final long DURATION = 300;
   static final int MAX_FRAMES = 20;

   private float viewWidth;
   private float viewHeight;
   private float fromScale = 1f;
   private float toScale = 1f;
   private float focusX;
   private float focusY;
   private long startTime;
   private int frames;
   /**
    * Starting at progress 1 and finished makes a new scroller report a completed animation with
    * scale 1.
    */
   private float progress = 1f;
   private boolean finished = true;

   public ZoomScroller() {
   }

   public void setViewSize(float width, float height) {
      this.viewWidth = width;
      this.viewHeight = height;
   }

   public void startZoom(float fromScale, float toScale, float focusX, float focusY) {
      this.fromScale = fromScale;
      this.toScale = toScale;
      this.focusX = focusX;
      this.focusY = focusY;
      this.startTime = SystemClock.uptimeMillis();
      this.frames = 0;
      this.progress = 0f;
      this.finished = false;
   }

   /**
    * Stops the animation where it is.
    */
   public void abort() {
      this.finished = true;
   }

   /**
    * Advances the animation to now.
    *
    * @return false when it had already finished
    */
   public boolean computeZoom() {
      if (this.finished) {
         return false;
      }
      this.frames++;
      // Elapsed time and frame count both advance t, and the one further ahead wins. At 10 ms per
      // frame, frame 20 comes at 200 ms, and max(0.67, 1.0) ends the animation. So it never takes
      // more than 20 computeZoom calls, nor more than 300 ms.
      float t = Math.max((SystemClock.uptimeMillis() - this.startTime) / (float) DURATION,
              this.frames / (float) MAX_FRAMES);
      if (t >= 1f) {
         t = 1f;
         this.finished = true;
      }
      // decelerating: fast at first, slow at the end
      this.progress = 1f - (1f - t) * (1f - t);
      return true;
   }

   public boolean isFinished() {
      return this.finished;
   }

   /**
    * The scale reached so far, relative to the start scale.
    */
   public float getCurrentScale() {
      float current = this.fromScale + (this.toScale - this.fromScale) * this.progress;
      // The result is the ratio to the start scale: from 2 to 4 at progress 0.5 the scale is 3,
      // which is returned as 1.5. A start scale of zero returns 1 instead of dividing by zero.
      return (this.fromScale != 0f) ? current / this.fromScale : 1f;
   }

   public float getFocusX() {
      return this.focusX;
   }

   public float getFocusY() {
      return this.focusY;
   }

   public float getTranslateX() {
      // At progress 1 the focus has moved all the way to the middle. For example, with width 1000
      // and focus 200, the translation is 300.
      return (this.viewWidth / 2f - this.focusX) * this.progress;
   }

   public float getTranslateY() {
      return (this.viewHeight / 2f - this.focusY) * this.progress;
   }

}
