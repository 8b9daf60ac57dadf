/*
 * Relays scroll and fling events from one child view to the one ancestor that accepted a nested
 * scroll. startNestedScroll must succeed first, because each dispatch method checks both the
 * enabled flag and the recorded ancestor before calling through ViewParentCompat, and returns
 * false otherwise. stopNestedScroll clears the record, so the next start walks the parents again.
 * The scroll dispatches read the view's window position before and after the ancestor's callback
 * and report the difference in offsetInWindow.
 */
package android.support.v4.view;

import android.view.View;
import android.view.ViewParent;

/**
 * Keeps, for one view, the ancestor that accepted it, an enabled flag and a reusable two-int
 * buffer.
 */
public class NestedScrollingChildHelper {
   private final View view;
   /**
    * Null means no nested scroll is in progress; hasNestedScrollingParent and each dispatch method
    * test it.
    */
   private ViewParent nestedScrollingParent;
   private boolean nestedScrollingEnabled;
   /**
    * Made on first use by dispatchNestedPreScroll and kept for later calls.
    */
   private int[] tempNestedScrollConsumed;

   public NestedScrollingChildHelper(View view) {
      this.view = view;
   }

   /**
    * ViewCompat.stopNestedScroll runs only when the flag was already set, even if it stays enabled.
    */
   public void setNestedScrollingEnabled(boolean enabled) {
      if(this.nestedScrollingEnabled) {
         ViewCompat.stopNestedScroll(this.view);
      }

      this.nestedScrollingEnabled = enabled;
   }

   public boolean isNestedScrollingEnabled() {
      return this.nestedScrollingEnabled;
   }

   public boolean hasNestedScrollingParent() {
      return this.nestedScrollingParent != null;
   }

   /**
    * Returns true at once if an ancestor is already recorded. Otherwise it walks up the parents
    * and records the first one whose onStartNestedScroll returns true. Returns false when disabled
    * or when no ancestor accepts.
    */
   public boolean startNestedScroll(int axes) {
      if(this.hasNestedScrollingParent()) {
         return true;
      } else {
         if(this.isNestedScrollingEnabled()) {
            ViewParent p = this.view.getParent();
            View child = this.view;

            while(p != null) {
               // child is p's direct child on the path down to this.view, while the target stays
               // this.view; for view inside A inside B, the calls are (A, view, view) and then (B,
               // A, view).
               if(ViewParentCompat.onStartNestedScroll(p, child, this.view, axes)) {
                  this.nestedScrollingParent = p;
                  ViewParentCompat.onNestedScrollAccepted(p, child, this.view, axes);
                  return true;
               }

               // A parent that is not a View leaves child unchanged as the walk goes on upward.
               if(p instanceof View) {
                  child = (View)p;
               }

               p = p.getParent();
            }
         }

         return false;
      }
   }

   /**
    * Does nothing when no ancestor is recorded; otherwise clears it after onStopNestedScroll runs.
    */
   public void stopNestedScroll() {
      if(this.nestedScrollingParent != null) {
         ViewParentCompat.onStopNestedScroll(this.nestedScrollingParent, this.view);
         this.nestedScrollingParent = null;
      }

   }

   public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
      if(this.isNestedScrollingEnabled() && this.nestedScrollingParent != null) {
         // All-zero deltas never reach the ancestor; the offset is zeroed so the caller sees no
         // movement.
         if(dxConsumed == 0 && dyConsumed == 0 && dxUnconsumed == 0 && dyUnconsumed == 0) {
            if(offsetInWindow != null) {
               offsetInWindow[0] = 0;
               offsetInWindow[1] = 0;
            }

            return false;
         } else {
            int startX = 0;
            int startY = 0;
            if(offsetInWindow != null) {
               this.view.getLocationInWindow(offsetInWindow);
               startX = offsetInWindow[0];
               startY = offsetInWindow[1];
            }

            ViewParentCompat.onNestedScroll(this.nestedScrollingParent, this.view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
            if(offsetInWindow != null) {
               // Subtracting the first reading gives how far the ancestor moved this view; a
               // window y of 300 before and 260 after gives offsetInWindow[1] = -40.
               this.view.getLocationInWindow(offsetInWindow);
               offsetInWindow[0] -= startX;
               offsetInWindow[1] -= startY;
            }

            // True means the deltas reached the ancestor, whether or not it used them.
            return true;
         }
      } else {
         return false;
      }
   }

   public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
      if(this.isNestedScrollingEnabled() && this.nestedScrollingParent != null) {
         if(dx == 0 && dy == 0) {
            if(offsetInWindow != null) {
               offsetInWindow[0] = 0;
               offsetInWindow[1] = 0;
            }

            return false;
         } else {
            int startX = 0;
            int startY = 0;
            if(offsetInWindow != null) {
               this.view.getLocationInWindow(offsetInWindow);
               startX = offsetInWindow[0];
               startY = offsetInWindow[1];
            }

            // A null consumed array uses tempNestedScrollConsumed, which is allocated once and
            // reused.
            if(consumed == null) {
               if(this.tempNestedScrollConsumed == null) {
                  this.tempNestedScrollConsumed = new int[2];
               }

               consumed = this.tempNestedScrollConsumed;
            }

            // Cleared first so the result reflects only what the ancestor writes, including when a
            // caller's array held earlier values.
            consumed[0] = 0;
            consumed[1] = 0;
            ViewParentCompat.onNestedPreScroll(this.nestedScrollingParent, this.view, dx, dy, consumed);
            if(offsetInWindow != null) {
               this.view.getLocationInWindow(offsetInWindow);
               offsetInWindow[0] -= startX;
               offsetInWindow[1] -= startY;
            }

            // For dy = 20, an ancestor that writes consumed[1] = 15 makes this true, and the
            // caller has 5 left to scroll itself.
            return consumed[0] != 0 || consumed[1] != 0;
         }
      } else {
         return false;
      }
   }

   public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
      // The fling result is the ancestor's own answer; unlike the scroll methods, zero velocities
      // are still passed on.
      return this.isNestedScrollingEnabled() && this.nestedScrollingParent != null?ViewParentCompat.onNestedFling(this.nestedScrollingParent, this.view, velocityX, velocityY, consumed):false;
   }

   public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
      return this.isNestedScrollingEnabled() && this.nestedScrollingParent != null?ViewParentCompat.onNestedPreFling(this.nestedScrollingParent, this.view, velocityX, velocityY):false;
   }
}
