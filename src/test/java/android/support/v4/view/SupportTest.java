/*
 * Robolectric tests for the two support helpers. The first builds a two-pointer
 * ACTION_POINTER_DOWN event and checks each MotionEventCompat read against the values put into it.
 * The second puts a plain View inside a plain FrameLayout inside Parent. It drives
 * NestedScrollingChildHelper through start, pre-scroll, scroll, both flings and stop. Then it
 * compares the list of calls Parent recorded with the expected order.
 */
package android.support.v4.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Test
    public void pointersAreReadThroughTheSdksCalls() {
        // Pointer 0 gets id 7 at (10, 20) and pointer 1 gets id 8 at (11, 21), both with pressure
        // 0.5. Because ids differ from indexes, a mixed-up id and index would fail the asserts.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = 7 + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 10 + i;
            coords[i].y = 20 + i;
            coords[i].setAxisValue(MotionEvent.AXIS_PRESSURE, 0.5f);
        }
        // Index 1 is packed into bits 8 to 15 of the action: 5 | 0x100 = 0x0105. The other
        // arguments set two pointers, precision 1 on both axes and the touchscreen source.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, ids,
                coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);

        assertEquals(MotionEvent.ACTION_POINTER_DOWN, MotionEventCompat.getActionMasked(event));
        assertEquals(1, MotionEventCompat.getActionIndex(event));
        // Id 8 is at index 1. No pointer has id 3, so that lookup gives -1.
        assertEquals(1, MotionEventCompat.findPointerIndex(event, 8));
        assertEquals(-1, MotionEventCompat.findPointerIndex(event, 3));
        assertEquals(8, MotionEventCompat.getPointerId(event, 1));
        assertEquals(11f, MotionEventCompat.getX(event, 1), 0f);
        assertEquals(21f, MotionEventCompat.getY(event, 1), 0f);
        assertEquals(InputDevice.SOURCE_TOUCHSCREEN, MotionEventCompat.getSource(event));
        // Reading 0.5 and not 0 shows that IMPL here is the Honeycomb MR1 layer.
        assertEquals(0.5f, MotionEventCompat.getAxisValue(event, MotionEvent.AXIS_PRESSURE), 0f);
    }

    /** A parent that takes vertical nested scrolls, consumes 2 of each pre-scroll and writes down each call. */
    static class Parent extends FrameLayout {
        /**
         * Holds calls in the order the helper reaches Parent. Pre-scroll and pre-fling add
         * nothing, so the test sees them only through their return values.
         */
        final List<String> calls = new ArrayList<String>();

        Parent(Context context) {
            super(context);
        }

        @Override
        public boolean onStartNestedScroll(View child, View target, int axes) {
            calls.add("start " + axes);
            // Refuses the horizontal axis, so the enabled horizontal start finds no taker anywhere
            // up the chain and returns false.
            return axes == View.SCROLL_AXIS_VERTICAL;
        }

        @Override
        public void onNestedScrollAccepted(View child, View target, int axes) {
            calls.add("accepted");
        }

        @Override
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
            // Always claims 2 of dy, so a pre-scroll of (0, 5) reports {0, 2}.
            consumed[1] = 2;
        }

        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
            calls.add("scroll " + dyConsumed + " " + dyUnconsumed);
        }

        @Override
        public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
            // Takes only flings faster than 100, so the pre-fling at 500 returns true.
            return velocityY > 100;
        }

        @Override
        public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
            calls.add("fling " + consumed);
            return true;
        }

        @Override
        public void onStopNestedScroll(View target) {
            calls.add("stop");
        }
    }

    @Test
    public void aNestedScrollReachesTheParentThatTakesIt() {
        Context context = RuntimeEnvironment.getApplication();
        Parent parent = new Parent(context);
        FrameLayout middle = new FrameLayout(context);
        View child = new View(context);
        middle.addView(child);
        parent.addView(middle);
        NestedScrollingChildHelper helper = new NestedScrollingChildHelper(child);

        // The helper starts disabled, so it returns false before asking any parent, and Parent
        // records nothing.
        assertFalse("off, it asks nobody", helper.startNestedScroll(View.SCROLL_AXIS_VERTICAL));
        // The flag was still false, so no stop is sent to a parent first.
        helper.setNestedScrollingEnabled(true);
        assertFalse(helper.startNestedScroll(View.SCROLL_AXIS_HORIZONTAL));
        // Middle refuses, and Parent, two levels up, accepts. In Parent's callbacks the child
        // argument is middle, the nearest View below Parent, and the target is the plain view.
        assertTrue(helper.startNestedScroll(View.SCROLL_AXIS_VERTICAL));
        assertTrue(helper.hasNestedScrollingParent());

        int[] consumed = new int[2];
        // The helper zeroes consumed, then Parent writes 2 into slot 1. The nonzero slot makes the
        // call return true.
        assertTrue(helper.dispatchNestedPreScroll(0, 5, consumed, null));
        assertArrayEquals(new int[] {0, 2}, consumed);
        // Parent records dyConsumed 3 and dyUnconsumed 4. The offset array is filled but not
        // checked.
        assertTrue(helper.dispatchNestedScroll(0, 3, 0, 4, new int[2]));
        assertFalse("nothing moved, nothing is sent", helper.dispatchNestedScroll(0, 0, 0, 0, null));
        assertTrue(helper.dispatchNestedPreFling(0f, 500f));
        // Parent ignores the velocity, returns true and records the consumed flag it was given.
        assertTrue(helper.dispatchNestedFling(0f, 50f, true));
        helper.stopNestedScroll();
        assertFalse(helper.hasNestedScrollingParent());

        // Both enabled starts appear, the refused horizontal one first. The disabled start, the
        // pre-scroll and the pre-fling leave no entry.
        assertEquals(List.of("start " + View.SCROLL_AXIS_HORIZONTAL, "start " + View.SCROLL_AXIS_VERTICAL,
                "accepted", "scroll 3 4", "fling true", "stop"), parent.calls);
    }
}
