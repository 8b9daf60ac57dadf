package android.support.v4.g;

import android.view.View;
import android.view.ViewParent;

/**
 * ViewParent nested-scroll calls, used by v.
 */
class am {

   public static boolean a(ViewParent parent, View child, View target, int axes) {
      return parent.onStartNestedScroll(child, target, axes);
   }

   public static void b(ViewParent parent, View child, View target, int axes) {
      parent.onNestedScrollAccepted(child, target, axes);
   }

   public static void a(ViewParent parent, View target) {
      parent.onStopNestedScroll(target);
   }

   public static void a(ViewParent parent, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
      parent.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
   }

   public static void a(ViewParent parent, View target, int dx, int dy, int[] consumed) {
      parent.onNestedPreScroll(target, dx, dy, consumed);
   }

   public static boolean a(ViewParent parent, View target, float velocityX, float velocityY, boolean consumed) {
      return parent.onNestedFling(target, velocityX, velocityY, consumed);
   }

   public static boolean a(ViewParent parent, View target, float velocityX, float velocityY) {
      return parent.onNestedPreFling(target, velocityX, velocityY);
   }
}
