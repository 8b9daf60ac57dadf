package android.support.v4.g;

import android.view.MotionEvent;

/**
 * MotionEvent pointer calls of API 5, used by q.b.
 */
class r {

   public static int a(MotionEvent event, int pointerId) {
      return event.findPointerIndex(pointerId);
   }

   public static int b(MotionEvent event, int pointerIndex) {
      return event.getPointerId(pointerIndex);
   }

   public static float c(MotionEvent event, int pointerIndex) {
      return event.getX(pointerIndex);
   }

   public static float d(MotionEvent event, int pointerIndex) {
      return event.getY(pointerIndex);
   }
}
