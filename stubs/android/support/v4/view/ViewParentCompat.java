/*
 * Passes each nested-scroll call straight to the ViewParent's own method, which exists only from
 * API 21, unlike the support library, which also serves older NestedScrollingParent parents.
 */
package android.support.v4.view;

import android.view.View;
import android.view.ViewParent;

/**
 * Stands in for the support library's ViewParentCompat: only the nested-scroll calls that
 * NestedScrollingChildHelper makes, handed to the ViewParent itself.
 */
class ViewParentCompat {

   public static boolean onStartNestedScroll(ViewParent parent, View child, View target, int axes) {
      return parent.onStartNestedScroll(child, target, axes);
   }

   public static void onNestedScrollAccepted(ViewParent parent, View child, View target, int axes) {
      parent.onNestedScrollAccepted(child, target, axes);
   }

   public static void onStopNestedScroll(ViewParent parent, View target) {
      parent.onStopNestedScroll(target);
   }

   public static void onNestedScroll(ViewParent parent, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
      parent.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
   }

   public static void onNestedPreScroll(ViewParent parent, View target, int dx, int dy, int[] consumed) {
      parent.onNestedPreScroll(target, dx, dy, consumed);
   }

   public static boolean onNestedFling(ViewParent parent, View target, float velocityX, float velocityY, boolean consumed) {
      return parent.onNestedFling(target, velocityX, velocityY, consumed);
   }

   public static boolean onNestedPreFling(ViewParent parent, View target, float velocityX, float velocityY) {
      return parent.onNestedPreFling(target, velocityX, velocityY);
   }
}
