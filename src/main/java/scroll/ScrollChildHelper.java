/*
 * Forwards a child view's nested scroll and fling events to an ancestor that agreed to take part.
 * It keeps one accepted parent for touch input and one for non-touch input.
 * startNestedScrollOfType walks up the view's ancestors until one accepts, then records that
 * parent. The dispatch methods forward only while scrolling is enabled and a parent is recorded,
 * and report how far the view moved in its window during the call. stopNestedScrollOfType notifies
 * the parent and forgets it. Callers are expected to start, then dispatch pre-scroll, scroll and
 * fling, then stop. One scratch array is shared when no consumed array is passed.
 */
package scroll;

import android.view.View;
import android.view.ViewParent;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewParentCompat;

public class ScrollChildHelper {
    public final View view;
    /**
     * Holds the parent accepted for TYPE_NON_TOUCH scrolls, or null when none is recorded.
     */
    public ViewParent nonTouchParent;
    /**
     * Starts false, so no dispatch forwards anything and no parent is searched for until this is
     * set to true.
     */
    public boolean nestedScrollingEnabled;
    /**
     * Holds the parent accepted for TYPE_TOUCH scrolls. The fling dispatches and
     * hasNestedScrollingParent look only at this parent.
     */
    public ViewParent touchParent;
    /**
     * Created lazily and reused, so its contents are only meaningful until the next dispatch that
     * borrows it.
     */
    public int[] tempOffset;

    public ScrollChildHelper(final View view) {
        this.view = view;
    }

    /**
     * Returns the parent's answer, or false when scrolling is disabled or no touch parent is
     * recorded, whatever the caller's consumed value.
     */
    public boolean dispatchNestedFling(final float velocityX, final float velocityY,
                                       final boolean consumed) {
        if (isNestedScrollingEnabled()) {
            final ViewParent parent = getNestedParent(ViewCompat.TYPE_TOUCH);
            if (parent != null) {
                return ViewParentCompat.onNestedFling(parent, view, velocityX, velocityY,
                        consumed);
            }
        }

        return false;
    }

    public boolean dispatchNestedPreFling(final float velocityX, final float velocityY) {
        if (isNestedScrollingEnabled()) {
            final ViewParent parent = getNestedParent(ViewCompat.TYPE_TOUCH);
            if (parent != null) {
                return ViewParentCompat.onNestedPreFling(parent, view, velocityX, velocityY);
            }
        }

        return false;
    }

    public boolean dispatchNestedPreScroll(final int dx, final int dy, final int[] consumed,
                                           final int[] offset) {
        return dispatchNestedPreScrollOfType(dx, dy, consumed, offset, ViewCompat.TYPE_TOUCH);
    }

    /**
     * Returns true only if the parent consumed some of dx or dy. It returns false when disabled,
     * when no parent exists for the type, or when both deltas are zero.
     */
    public boolean dispatchNestedPreScrollOfType(final int dx, final int dy, final int[] consumed,
                                                 final int[] offset, final int type) {
        if (isNestedScrollingEnabled()) {
            final ViewParent parent = getNestedParent(type);
            if (parent == null) {
                return false;
            }
            if (dx != 0 || dy != 0) {
                int startX = 0;
                int startY = 0;
                if (offset != null) {
                    // The window position is captured before the parent moves anything, so the
                    // shift can be measured afterwards.
                    view.getLocationInWindow(offset);
                    startX = offset[0];
                    startY = offset[1];
                }
                int[] consumer = consumed;
                if (consumed == null) {
                    consumer = ensureOffsetBuffer();
                }
                // The consumed slots are cleared first so the return value reflects only what this
                // parent took in this call.
                consumer[0] = 0;
                consumer[1] = 0;
                ViewParentCompat.onNestedPreScroll(parent, view, dx, dy, consumer, type);
                if (offset != null) {
                    // For example, if the view was at y 300 and the parent scrolled it to y 260,
                    // offset[1] becomes -40, which the caller uses to adjust touch coordinates.
                    view.getLocationInWindow(offset);
                    offset[0] -= startX;
                    offset[1] -= startY;
                }
                return consumer[0] != 0 || consumer[1] != 0;
            } else if (offset != null) {
                offset[0] = 0;
                offset[1] = 0;
            }
        }

        return false;
    }

    public void dispatchNestedScroll(final int dxConsumed, final int dyConsumed, final int dxUnconsumed,
                                     final int dyUnconsumed, final int[] offset, final int type,
                                     final int[] consumed) {
        dispatchNestedScrollInternal(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offset,
                type, consumed);
    }

    public boolean dispatchNestedScrollWithOffset(final int dxConsumed, final int dyConsumed,
                                                  final int dxUnconsumed, final int dyUnconsumed,
                                                  final int[] offset) {
        return dispatchNestedScrollInternal(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offset, ViewCompat.TYPE_TOUCH, null);
    }

    public boolean dispatchNestedScrollOfType(final int dxConsumed, final int dyConsumed,
                                              final int dxUnconsumed, final int dyUnconsumed,
                                              final int[] offset, final int type) {
        return dispatchNestedScrollInternal(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offset, type, null);
    }

    /**
     * Returns true whenever a parent exists and any delta is non-zero, whether or not the parent
     * used the unconsumed part.
     */
    public final boolean dispatchNestedScrollInternal(final int dxConsumed, final int dyConsumed,
                                                      final int dxUnconsumed, final int dyUnconsumed,
                                                      final int[] offset, final int type,
                                                      int[] consumed) {
        if (isNestedScrollingEnabled()) {
            final ViewParent parent = getNestedParent(type);
            if (parent == null) {
                return false;
            }
            if (dxConsumed != 0 || dyConsumed != 0 || dxUnconsumed != 0 || dyUnconsumed != 0) {
                int startX = 0;
                int startY = 0;
                if (offset != null) {
                    view.getLocationInWindow(offset);
                    startX = offset[0];
                    startY = offset[1];
                }
                // Only the scratch buffer is zeroed here. A caller-supplied consumed array is
                // passed through without being reset.
                if (consumed == null) {
                    consumed = ensureOffsetBuffer();
                    consumed[0] = 0;
                    consumed[1] = 0;
                }
                ViewParentCompat.onNestedScroll(parent, view, dxConsumed, dyConsumed,
                        dxUnconsumed, dyUnconsumed, type, consumed);
                if (offset != null) {
                    // The before and after window positions are subtracted in the same way as in
                    // the pre-scroll path, giving the view's movement during the parent's scroll.
                    view.getLocationInWindow(offset);
                    offset[0] -= startX;
                    offset[1] -= startY;
                }
                return true;
            } else {
                if (offset != null) {
                    offset[0] = 0;
                    offset[1] = 0;
                }
                return false;
            }
        }

        return false;
    }

    /**
     * An unknown type returns null, which makes every dispatch for that type return false.
     */
    public final ViewParent getNestedParent(final int type) {
        switch (type) {
            case ViewCompat.TYPE_TOUCH:
                return touchParent;
            case ViewCompat.TYPE_NON_TOUCH:
                return nonTouchParent;
            default:
                return null;
        }
    }

    public final int[] ensureOffsetBuffer() {
        if (tempOffset == null) {
            tempOffset = new int[2];
        }
        return tempOffset;
    }

    /**
     * This checks only the touch parent. A recorded non-touch parent does not count here.
     */
    public boolean hasNestedScrollingParent() {
        return hasNestedScrollingParentOfType(ViewCompat.TYPE_TOUCH);
    }

    public boolean hasNestedScrollingParentOfType(final int type) {
        return getNestedParent(type) != null;
    }

    public boolean isNestedScrollingEnabled() {
        return nestedScrollingEnabled;
    }

    /**
     * While enabled, ViewCompat.stopNestedScroll runs on the view before the flag changes, even
     * when it is set to true again.
     */
    public void setNestedScrollingEnabled(final boolean enabled) {
        if (nestedScrollingEnabled) {
            ViewCompat.stopNestedScroll(view);
        }

        nestedScrollingEnabled = enabled;
    }

    /**
     * Types other than touch and non-touch are ignored, so they leave both recorded parents
     * unchanged.
     */
    public final void setNestedParent(final int type, final ViewParent parent) {
        switch (type) {
            case ViewCompat.TYPE_TOUCH:
                touchParent = parent;
                break;
            case ViewCompat.TYPE_NON_TOUCH:
                nonTouchParent = parent;
                break;
        }
    }

    public boolean startNestedScroll(final int axes) {
        return startNestedScrollOfType(axes, ViewCompat.TYPE_TOUCH);
    }

    public boolean startNestedScrollOfType(final int axes, final int type) {
        // An already recorded parent returns true before the enabled flag is checked, so a scroll
        // in progress keeps working after scrolling is disabled.
        if (hasNestedScrollingParentOfType(type)) {
            return true;
        } else if (isNestedScrollingEnabled()) {
            ViewParent parent = view.getParent();
            View child = view;
            // walk up the hierarchy until a parent accepts the nested scroll
            while (parent != null) {
                if (ViewParentCompat.onStartNestedScroll(parent, child, view, axes, type)) {
                    setNestedParent(type, parent);
                    ViewParentCompat.onNestedScrollAccepted(parent, child, view, axes, type);
                    return true;
                }

                // child always tracks the direct child of the current parent on the path to the
                // view. A parent that is not a View leaves child unchanged.
                if (parent instanceof View) {
                    child = (View) parent;
                }
                parent = parent.getParent();
            }
        }

        return false;
    }

    public void stopNestedScroll() {
        stopNestedScrollOfType(ViewCompat.TYPE_TOUCH);
    }

    public void stopNestedScrollOfType(final int type) {
        final ViewParent parent = getNestedParent(type);
        // Nothing happens when no parent is recorded. Clearing the parent makes the next start
        // search the hierarchy again.
        if (parent != null) {
            ViewParentCompat.onStopNestedScroll(parent, view, type);
            setNestedParent(type, null);
        }
    }
}
