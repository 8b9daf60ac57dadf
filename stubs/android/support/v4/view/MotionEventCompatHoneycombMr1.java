package android.support.v4.view;

import android.view.MotionEvent;

/**
 * Stands in for the support library's MotionEventCompatHoneycombMr1: the MotionEvent call of API
 * 12 that MotionEventCompat makes.
 */
class MotionEventCompatHoneycombMr1 {

   public static float getAxisValue(MotionEvent event, int axis) {
      return event.getAxisValue(axis);
   }
}
