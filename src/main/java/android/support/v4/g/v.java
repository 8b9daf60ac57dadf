package android.support.v4.g;

import android.view.View;
import android.view.ViewParent;

/**
 * Keeps, for one view, the ancestor that accepted it (b), an enabled flag (c) and a reusable
 * two-int buffer (d).
 */
public class v {
   private final View a;
   private ViewParent b;
   private boolean c;
   private int[] d;

   public v(View view) {
      this.a = view;
   }

   /**
    * ab.p runs only when the flag was already set, even if it stays enabled.
    */
   public void a(boolean enabled) {
      if(this.c) {
         ab.p(this.a);
      }

      this.c = enabled;
   }

   public boolean a() {
      return this.c;
   }

   public boolean b() {
      return this.b != null;
   }

   /**
    * Returns true at once if an ancestor is already recorded. Otherwise it walks up the parents
    * and records the first one for which am.a returns true. Returns false when disabled or when no
    * ancestor accepts.
    */
   public boolean a(int axes) {
      if(this.b()) {
         return true;
      } else {
         if(this.a()) {
            ViewParent p = this.a.getParent();
            View child = this.a;

            while(p != null) {
               if(am.a(p, child, this.a, axes)) {
                  this.b = p;
                  am.b(p, child, this.a, axes);
                  return true;
               }

               // child stays the nearest View on the path, so parents that are not Views do not
               // replace it.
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
    * Does nothing when no ancestor is recorded; otherwise clears it after am.a runs.
    */
   public void c() {
      if(this.b != null) {
         am.a(this.b, this.a);
         this.b = null;
      }

   }

   public boolean a(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
      if(this.a() && this.b != null) {
         // All-zero deltas return false without calling the ancestor, but still zero the offset.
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
               // offsetInWindow ends up as how far the view moved during the call. For example, a
               // location of 100,300 before and 100,280 after gives {0, -20}.
               this.a.getLocationInWindow(offsetInWindow);
               startX = offsetInWindow[0];
               startY = offsetInWindow[1];
            }

            am.a(this.b, this.a, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
            if(offsetInWindow != null) {
               this.a.getLocationInWindow(offsetInWindow);
               offsetInWindow[0] -= startX;
               offsetInWindow[1] -= startY;
            }

            return true;
         }
      } else {
         return false;
      }
   }

   public boolean a(int dx, int dy, int[] consumed, int[] offsetInWindow) {
      if(this.a() && this.b != null) {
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
               this.a.getLocationInWindow(offsetInWindow);
               startX = offsetInWindow[0];
               startY = offsetInWindow[1];
            }

            // A null consumed array uses d, which is allocated once and reused.
            if(consumed == null) {
               if(this.d == null) {
                  this.d = new int[2];
               }

               consumed = this.d;
            }

            // Zeroed first, so the result reflects only what this call consumed.
            consumed[0] = 0;
            consumed[1] = 0;
            am.a(this.b, this.a, dx, dy, consumed);
            if(offsetInWindow != null) {
               this.a.getLocationInWindow(offsetInWindow);
               offsetInWindow[0] -= startX;
               offsetInWindow[1] -= startY;
            }

            return consumed[0] != 0 || consumed[1] != 0;
         }
      } else {
         return false;
      }
   }

   /**
    * Both fling methods return false when disabled or when no ancestor is recorded.
    */
   public boolean a(float velocityX, float velocityY, boolean consumed) {
      return this.a() && this.b != null?am.a(this.b, this.a, velocityX, velocityY, consumed):false;
   }

   public boolean a(float velocityX, float velocityY) {
      return this.a() && this.b != null?am.a(this.b, this.a, velocityX, velocityY):false;
   }
}
