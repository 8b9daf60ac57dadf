package android.support.v4.g;

import android.view.MotionEvent;

/**
 * MotionEvent calls of API 9, used by q.c.
 */
class s {

   public static int a(MotionEvent event) {
      return event.getSource();
   }
}
