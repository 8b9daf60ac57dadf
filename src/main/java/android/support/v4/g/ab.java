package android.support.v4.g;

import android.view.View;

/**
 * View nested-scroll calls, used by v.
 */
class ab {

   public static void p(View view) {
      view.stopNestedScroll();
   }
}
