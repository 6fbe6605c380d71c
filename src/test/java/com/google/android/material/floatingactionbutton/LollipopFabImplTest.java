/*
 * Drives a LollipopFabImpl built by hand on a real FloatingActionButton. It reuses the
 * shadowViewDelegate of the button's own impl, fetched by reflection, so the padding the impl sets
 * lands on that button. The test first checks how elevation and translationZ follow the pressed,
 * hovered and disabled states. It then checks how getPadding and shouldAddPadding respond to the
 * minimum touch target and to compat padding. Every step runs on one button and starts from the
 * state the previous step left.
 */
package com.google.android.material.floatingactionbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;
import com.soldero.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** LollipopFabImpl on a material FloatingActionButton, made the way the button makes its impl. */
public class LollipopFabImplTest extends AppTest {

    private static void assertZ(FloatingActionButton fab, float elevation, float translationZ) {
        // State changes are animated, so 500 ms of looper time are run before the values are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(elevation, fab.getElevation(), 0.01f);
        assertEquals(translationZ, fab.getTranslationZ(), 0.01f);
    }

    @Test
    public void elevationPerStateAndPadding() {
        FloatingActionButton fab = new FloatingActionButton(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light));
        FloatingActionButtonImpl own = ReflectionHelpers.callInstanceMethod(fab, "getImpl");
        // Sharing the button's own shadowViewDelegate is what lets onElevationsChanged below
        // update fab.shadowPadding.
        LollipopFabImpl impl = new LollipopFabImpl(fab, own.shadowViewDelegate);
        impl.setShapeAppearance(fab.getShapeAppearanceModel());
        impl.initializeBackgroundDrawable(ColorStateList.valueOf(Color.BLUE), null, ColorStateList.valueOf(Color.GRAY), 0);
        impl.setElevation(6f);
        impl.setHoveredFocusedTranslationZ(8f);
        impl.setPressedTranslationZ(12f);

        fab.refreshDrawableState();
        // At rest the base elevation is 6 with no extra translationZ.
        assertZ(fab, 6f, 0f);
        assertEquals(6f, impl.getElevation(), 0.01f);
        fab.setPressed(true);
        // Pressed adds the pressed translationZ of 12 on top of elevation 6.
        assertZ(fab, 6f, 12f);
        fab.setPressed(false);
        fab.setHovered(true);
        assertZ(fab, 6f, 8f);
        fab.setEnabled(false);
        // Disabled overrides the hover still set: both values drop to 0.
        assertZ(fab, 0f, 0f);

        // a mini button (40) under the minimum touch target (48): the gap is split as padding
        fab.setSize(FloatingActionButton.SIZE_MINI);
        impl.setMinTouchTargetSize(48);
        impl.setEnsureMinTouchTargetSize(true);
        Rect padding = new Rect();
        impl.getPadding(padding);
        // The mini size 40 against the target 48 leaves (48 - 40) / 2 = 4 on every side.
        assertEquals(new Rect(4, 4, 4, 4), padding);
        assertTrue(impl.shouldAddPadding());
        impl.onElevationsChanged(6f, 8f, 12f);
        // onElevationsChanged pushes the same 4 px padding to the button through the shared
        // delegate.
        assertEquals(new Rect(4, 4, 4, 4), fab.shadowPadding);
        // no minimum: no padding
        impl.setEnsureMinTouchTargetSize(false);
        impl.getPadding(padding);
        assertEquals(new Rect(0, 0, 0, 0), padding);
        assertFalse(impl.shouldAddPadding());
        // compat padding: the shadow's padding (elevation 0 now + pressed 12, vertical x1.5)
        fab.setUseCompatPadding(true);
        // Compat padding alone makes shouldAddPadding true again, with the touch-target minimum
        // still off.
        assertTrue(impl.shouldAddPadding());
        impl.getPadding(padding);
        // The pressed level of 12 gives 12 left and right and 12 x 1.5 = 18 top and bottom.
        assertEquals(new Rect(12, 18, 12, 18), padding);
    }
}
