package android.support.v4.g;

import android.os.Build;
import android.view.MotionEvent;

/**
 * Static MotionEvent helpers. Pointer calls go through the implementation picked once, when the
 * class loads, from the SDK level.
 */
public final class q {
   static e a;

   public static int a(MotionEvent event) {
      // Keeps the low byte of the action, e.g. 0x0105 & 0xff = 5.
      return event.getAction() & 255;
   }

   public static int b(MotionEvent event) {
      // Bits 8 to 15 of the action, e.g. (0x0105 & 0xff00) >> 8 = 1.
      return (event.getAction() & '\uff00') >> 8;
   }

   public static int a(MotionEvent event, int pointerIndex) {
      return a.a(event, pointerIndex);
   }

   public static int b(MotionEvent event, int pointerId) {
      return a.b(event, pointerId);
   }

   public static float c(MotionEvent event, int pointerIndex) {
      return a.c(event, pointerIndex);
   }

   public static float d(MotionEvent event, int pointerIndex) {
      return a.d(event, pointerIndex);
   }

   public static int c(MotionEvent event) {
      return a.a(event);
   }

   public static float e(MotionEvent event, int pointerIndex) {
      return a.e(event, pointerIndex);
   }

   static {
      // Thresholds are tested from highest to lowest, so the newest level a device supports wins.
      // Each class extends the one below it and inherits what it does not override.
      if (Build.VERSION.SDK_INT >= 12) {
         a = new q.d();
      } else if (Build.VERSION.SDK_INT >= 9) {
         a = new q.c();
      } else if (Build.VERSION.SDK_INT >= 5) {
         a = new q.b();
      } else {
         a = new q.a();
      }

   }

   static class d extends q.c {
      @Override
      public float e(MotionEvent event, int pointerIndex) {
         return t.a(event, pointerIndex);
      }
   }

   static class c extends q.b {
      @Override
      public int a(MotionEvent event) {
         return s.a(event);
      }
   }

   static class b extends q.a {
      @Override
      public int a(MotionEvent event, int pointerIndex) {
         return r.a(event, pointerIndex);
      }

      @Override
      public int b(MotionEvent event, int pointerId) {
         return r.b(event, pointerId);
      }

      @Override
      public float c(MotionEvent event, int pointerIndex) {
         return r.c(event, pointerIndex);
      }

      @Override
      public float d(MotionEvent event, int pointerIndex) {
         return r.d(event, pointerIndex);
      }
   }

   /**
    * Single-pointer fallback: only index or id 0 is accepted, and other values throw
    * IndexOutOfBoundsException. The methods a(event) and e return 0.
    */
   static class a implements q.e {
      @Override
      public int a(MotionEvent event, int pointerIndex) {
         // Unlike the other methods, an unknown index yields -1 instead of throwing.
         return pointerIndex == 0?0:-1;
      }

      @Override
      public int b(MotionEvent event, int pointerId) {
         if(pointerId != 0) {
            throw new IndexOutOfBoundsException("Pre-Eclair does not support multiple pointers");
         } else {
            return 0;
         }
      }

      @Override
      public float c(MotionEvent event, int pointerIndex) {
         if(pointerIndex != 0) {
            throw new IndexOutOfBoundsException("Pre-Eclair does not support multiple pointers");
         } else {
            return event.getX();
         }
      }

      @Override
      public float d(MotionEvent event, int pointerIndex) {
         if(pointerIndex != 0) {
            throw new IndexOutOfBoundsException("Pre-Eclair does not support multiple pointers");
         } else {
            return event.getY();
         }
      }

      @Override
      public int a(MotionEvent event) {
         return 0;
      }

      @Override
      public float e(MotionEvent event, int pointerIndex) {
         return 0.0F;
      }
   }

   interface e {
      int a(MotionEvent event, int pointerIndex);

      int b(MotionEvent event, int pointerId);

      float c(MotionEvent event, int pointerIndex);

      float d(MotionEvent event, int pointerIndex);

      int a(MotionEvent event);

      float e(MotionEvent event, int pointerIndex);
   }
}
