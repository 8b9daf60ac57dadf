/*
 * Lets callers read MotionEvent data through one set of static calls at any SDK level. The two
 * action helpers decode the action bits directly. Every other call forwards to IMPL, which the
 * static block fills once with the newest of four layered implementations the device allows. Each
 * layer extends the older one and overrides only what its level added: pointer reads at Eclair,
 * the source at Gingerbread and axis values at Honeycomb MR1. Below Eclair, the base layer treats
 * every event as having a single pointer.
 */
package android.support.v4.view;

import android.os.Build;
import android.view.MotionEvent;

/**
 * Static MotionEvent helpers. Pointer calls go through the implementation picked once, when the
 * class loads, from the SDK level.
 */
public final class MotionEventCompat {
   /**
    * Filled by the static initializer when the class loads, so it is set before any forwarding
    * method can read it. It is not final, so code in this package could reassign it.
    */
   static MotionEventVersionImpl IMPL;

   /**
    * The result compares directly with the ACTION_ constants such as ACTION_POINTER_DOWN, because
    * the pointer index bits are cleared.
    */
   public static int getActionMasked(MotionEvent event) {
      // Keeps the low byte of the action, e.g. 0x0105 & 0xff = 5.
      return event.getAction() & MotionEvent.ACTION_MASK;
   }

   /**
    * The value is an index, not an id; pass it to getPointerId to get the id that stays fixed
    * while the pointer is down.
    */
   public static int getActionIndex(MotionEvent event) {
      // Bits 8 to 15 of the action, e.g. (0x0105 & 0xff00) >> 8 = 1.
      return (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
   }

   /**
    * Gives -1 when no pointer has the id; the base layer does this for any id but 0.
    */
   public static int findPointerIndex(MotionEvent event, int pointerId) {
      return IMPL.findPointerIndex(event, pointerId);
   }

   public static int getPointerId(MotionEvent event, int pointerIndex) {
      return IMPL.getPointerId(event, pointerIndex);
   }

   /**
    * Below Eclair only index 0 is accepted; any other index throws.
    */
   public static float getX(MotionEvent event, int pointerIndex) {
      return IMPL.getX(event, pointerIndex);
   }

   public static float getY(MotionEvent event, int pointerIndex) {
      return IMPL.getY(event, pointerIndex);
   }

   /**
    * Gives 0 below Gingerbread, because only the Gingerbread layer and the layer above it override
    * this call.
    */
   public static int getSource(MotionEvent event) {
      return IMPL.getSource(event);
   }

   /**
    * Gives 0.0 below Honeycomb MR1, for any axis.
    */
   public static float getAxisValue(MotionEvent event, int axis) {
      return IMPL.getAxisValue(event, axis);
   }

   static {
      // Thresholds are tested from highest to lowest, so the newest level a device supports wins.
      // Each class extends the one below it and inherits what it does not override.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
         IMPL = new HoneycombMr1MotionEventVersionImpl();
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
         IMPL = new GingerbreadMotionEventVersionImpl();
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
         IMPL = new EclairMotionEventVersionImpl();
      } else {
         IMPL = new BaseMotionEventVersionImpl();
      }

   }

   /**
    * Adds only axis reads; the source comes from the Gingerbread layer and the pointer calls from
    * the Eclair layer.
    */
   static class HoneycombMr1MotionEventVersionImpl extends GingerbreadMotionEventVersionImpl {
      @Override
      public float getAxisValue(MotionEvent event, int axis) {
         return MotionEventCompatHoneycombMr1.getAxisValue(event, axis);
      }
   }

   /**
    * Adds only getSource; below this level getSource falls through to the base and returns 0.
    */
   static class GingerbreadMotionEventVersionImpl extends EclairMotionEventVersionImpl {
      @Override
      public int getSource(MotionEvent event) {
         return MotionEventCompatGingerbread.getSource(event);
      }
   }

   /**
    * Overrides the four pointer calls; getSource and getAxisValue still come from the base and
    * return 0.
    */
   static class EclairMotionEventVersionImpl extends BaseMotionEventVersionImpl {
      @Override
      public int findPointerIndex(MotionEvent event, int pointerId) {
         return MotionEventCompatEclair.findPointerIndex(event, pointerId);
      }

      @Override
      public int getPointerId(MotionEvent event, int pointerIndex) {
         return MotionEventCompatEclair.getPointerId(event, pointerIndex);
      }

      @Override
      public float getX(MotionEvent event, int pointerIndex) {
         return MotionEventCompatEclair.getX(event, pointerIndex);
      }

      @Override
      public float getY(MotionEvent event, int pointerIndex) {
         return MotionEventCompatEclair.getY(event, pointerIndex);
      }
   }

   /**
    * Single-pointer fallback: only index or id 0 is accepted, and other values throw
    * IndexOutOfBoundsException. getSource and getAxisValue return 0.
    */
   static class BaseMotionEventVersionImpl implements MotionEventVersionImpl {
      @Override
      public int findPointerIndex(MotionEvent event, int pointerId) {
         // Unlike the other methods, an unknown id yields -1 instead of throwing.
         return pointerId == 0?0:-1;
      }

      @Override
      public int getPointerId(MotionEvent event, int pointerIndex) {
         // Every index other than 0 is refused, negative ones included.
         if(pointerIndex != 0) {
            throw new IndexOutOfBoundsException("Pre-Eclair does not support multiple pointers");
         } else {
            return 0;
         }
      }

      @Override
      public float getX(MotionEvent event, int pointerIndex) {
         if(pointerIndex != 0) {
            throw new IndexOutOfBoundsException("Pre-Eclair does not support multiple pointers");
         } else {
            // Index 0 is the only pointer here, so the single-pointer getX gives its position.
            return event.getX();
         }
      }

      @Override
      public float getY(MotionEvent event, int pointerIndex) {
         if(pointerIndex != 0) {
            throw new IndexOutOfBoundsException("Pre-Eclair does not support multiple pointers");
         } else {
            return event.getY();
         }
      }

      @Override
      public int getSource(MotionEvent event) {
         return 0;
      }

      @Override
      public float getAxisValue(MotionEvent event, int axis) {
         return 0.0F;
      }
   }

   /**
    * The six calls each layer must answer. The base class implements all six, so each newer layer
    * may override only some of them.
    */
   interface MotionEventVersionImpl {
      int findPointerIndex(MotionEvent event, int pointerId);

      int getPointerId(MotionEvent event, int pointerIndex);

      float getX(MotionEvent event, int pointerIndex);

      float getY(MotionEvent event, int pointerIndex);

      int getSource(MotionEvent event);

      float getAxisValue(MotionEvent event, int axis);
   }
}
