/*
 * Exposes a MotionEvent's pointer coordinates and count through TouchPointers by passing each call
 * straight to the wrapped event.
 */
package de.allavan.uptrade.android.galtador.activity.maps;

import android.view.MotionEvent;

public final class MotionEventPointers extends TouchPointers {

   protected MotionEventPointers(MotionEvent motionEvent) {
      super(motionEvent);
   }

   @Override
   public final float getX(int i) {
      return this.event.getX(i);
   }

   @Override
   public final float getY(int i) {
      return this.event.getY(i);
   }

   @Override
   public final int getPointerCount() {
      return this.event.getPointerCount();
   }

}
