/*
 * Checks that ScrollChildHelper, attached to a view two levels below a Parent, finds that parent
 * per scroll type (1 non-touch, 0 touch) and forwards pre-scrolls, scrolls, flings and stops to
 * it. Parent records every callback as a string in calls, and the final assertion compares that
 * whole sequence.
 */
package scroll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.ViewCompat;

import com.soldero.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A view's nested scrolling towards a parent that accepts vertical scrolls. */
public class ScrollChildHelperTest extends AppTest {

    /** Accepts vertical nested scrolls, takes half of each pre-scroll and all that is left after a scroll. */
    static class Parent extends FrameLayout implements NestedScrollingParent3 {
        /**
         * Filled in callback order, so the last assertion checks the order as well as the
         * arguments and scroll types.
         */
        final List<String> calls = new ArrayList<>();

        Parent(Context context) {
            super(context);
        }

        @Override
        public boolean onStartNestedScroll(View child, View target, int axes, int type) {
            calls.add("start " + type + " " + child.getClass().getSimpleName());
            // Accepts only when the vertical bit is set in axes, so the horizontal start in the
            // test records "start" with no "accepted".
            return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        }

        @Override
        public void onNestedScrollAccepted(View child, View target, int axes, int type) {
            calls.add("accepted " + type);
        }

        @Override
        public void onStopNestedScroll(View target, int type) {
            calls.add("stop " + type);
        }

        @Override
        public void onNestedScroll(View target, int dxC, int dyC, int dxU, int dyU, int type, int[] consumed) {
            calls.add("scroll " + dyC + " " + dyU + " " + type);
            // Adds to consumed rather than setting it; with consumed {0,0} and dyU 3 the caller
            // gets {0,3}.
            consumed[1] += dyU;
        }

        @Override
        public void onNestedScroll(View target, int dxC, int dyC, int dxU, int dyU, int type) {
            // The expected call list has no "scroll2", so every scroll in the test reaches the
            // seven-argument overload above, even when the test passes no consumed array.
            calls.add("scroll2");
        }

        @Override
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
            calls.add("pre " + dy + " " + type);
            // Integer division: dy 10 gives 5, so the test expects {0, 5}.
            consumed[1] = dy / 2;
        }

        @Override
        public boolean onNestedFling(View target, float vx, float vy, boolean consumed) {
            calls.add("fling " + (int) vy + " " + consumed);
            return true;
        }

        @Override
        public boolean onNestedPreFling(View target, float vx, float vy) {
            calls.add("prefling " + (int) vy);
            return false;
        }
    }

    @Test
    public void scrollsWithTheAcceptingParentPerType() {
        Context context = RuntimeEnvironment.getApplication();
        Parent parent = new Parent(context);
        FrameLayout middle = new FrameLayout(context);
        View view = new View(context);
        parent.addView(middle);
        middle.addView(view);
        ScrollChildHelper helper = new ScrollChildHelper(view);

        // Nested scrolling is off by default, so this start fails without calling any parent; the
        // call list begins with the horizontal attempt below.
        assertFalse("off", helper.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL));
        helper.setNestedScrollingEnabled(true);
        assertFalse(helper.startNestedScrollOfType(ViewCompat.SCROLL_AXIS_HORIZONTAL, 1));
        // The parent sees middle as child, the direct child on the way up from view, hence
        // "FrameLayout" in the entry.
        assertTrue(helper.startNestedScrollOfType(ViewCompat.SCROLL_AXIS_VERTICAL, 1));
        // With no type given this asks about touch (0), which has no parent yet; only type 1
        // started.
        assertFalse(helper.hasNestedScrollingParent());

        // non-touch (type 1) scrolling reaches the parent; touch (type 0) has none yet
        int[] consumed = new int[2];
        assertTrue(helper.dispatchNestedPreScrollOfType(0, 10, consumed, null, 1));
        assertArrayEquals(new int[] {0, 5}, consumed);
        // The touch dispatches fail here and leave no entry in calls.
        assertFalse(helper.dispatchNestedPreScroll(0, 10, consumed, null));
        assertFalse(helper.dispatchNestedFling(0, 100, false));
        assertTrue(helper.dispatchNestedScrollOfType(0, 4, 0, 6, null, 1));

        // touch scrolling after the non-touch one stopped
        assertTrue(helper.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL));
        helper.stopNestedScrollOfType(1);
        assertFalse(helper.hasNestedScrollingParentOfType(1));
        assertFalse(helper.dispatchNestedScrollOfType(0, 4, 0, 6, null, 1));
        consumed = new int[2];
        helper.dispatchNestedScroll(0, 1, 0, 3, null, 0, consumed);
        assertArrayEquals(new int[] {0, 3}, consumed);
        // With dx and dy both 0 the dispatch returns false, and no "pre" entry is recorded.
        assertFalse(helper.dispatchNestedPreScroll(0, 0, consumed, null));
        assertTrue(helper.dispatchNestedFling(0, 100, false));
        // The parent's onNestedPreFling returns false, which the helper passes back.
        assertFalse(helper.dispatchNestedPreFling(0, 200));
        helper.stopNestedScroll();
        assertFalse(helper.hasNestedScrollingParent());

        assertEquals(Arrays.asList("start 1 FrameLayout", "start 1 FrameLayout", "accepted 1", "pre 10 1",
                "scroll 4 6 1", "start 0 FrameLayout", "accepted 0", "stop 1", "scroll 1 3 0",
                "fling 100 false", "prefling 200", "stop 0"), parent.calls);
    }
}
