package android.support.v4.view;

import android.view.MotionEvent;

/**
 * Stands in for the support library's MotionEventCompatGingerbread: the MotionEvent call of API 9
 * that MotionEventCompat makes.
 */
class MotionEventCompatGingerbread {

   public static int getSource(MotionEvent event) {
      return event.getSource();
   }
}
