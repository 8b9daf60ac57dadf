package android.support.v4.g;

import android.view.MotionEvent;

/**
 * MotionEvent calls of API 12, used by q.d.
 */
class t {

   public static float a(MotionEvent event, int axis) {
      return event.getAxisValue(axis);
   }
}
