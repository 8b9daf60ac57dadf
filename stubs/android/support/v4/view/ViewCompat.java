package android.support.v4.view;

import android.view.View;

/**
 * Stands in for the support library's ViewCompat: only the nested-scroll call that
 * NestedScrollingChildHelper makes, handed to the View itself.
 */
class ViewCompat {

   public static void stopNestedScroll(View view) {
      view.stopNestedScroll();
   }
}
