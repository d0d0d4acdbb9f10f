/*
 * An abstract view of a MotionEvent's pointers. Subclasses supply the positions and the count,
 * while the action and the time always come from the wrapped event.
 */
package de.allavan.uptrade.android.galtador.activity.maps;

import android.view.MotionEvent;

/**
 * The pointers of a touch event: their count and positions, the event's action and time.
 */
public abstract class TouchPointers {

   protected final MotionEvent event;

   protected TouchPointers(MotionEvent motionEvent) {
      this.event = motionEvent;
   }

   /**
    * The pointers of the event.
    */
   public static TouchPointers from(MotionEvent motionEvent) {
      // Always wraps the event in a MotionEventPointers.
      return new MotionEventPointers(motionEvent);
   }

   public abstract float getX(int i);

   public abstract float getY(int i);

   public abstract int getPointerCount();

   public final int getAction() {
      return this.event.getAction();
   }

   public final long getEventTime() {
      return this.event.getEventTime();
   }

}
