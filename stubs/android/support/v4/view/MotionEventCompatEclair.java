package android.support.v4.view;

import android.view.MotionEvent;

/**
 * Stands in for the support library's MotionEventCompatEclair: the MotionEvent pointer calls of
 * API 5 that MotionEventCompat makes.
 */
class MotionEventCompatEclair {

   public static int findPointerIndex(MotionEvent event, int pointerId) {
      return event.findPointerIndex(pointerId);
   }

   public static int getPointerId(MotionEvent event, int pointerIndex) {
      return event.getPointerId(pointerIndex);
   }

   public static float getX(MotionEvent event, int pointerIndex) {
      return event.getX(pointerIndex);
   }

   public static float getY(MotionEvent event, int pointerIndex) {
      return event.getY(pointerIndex);
   }
}
